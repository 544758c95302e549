/* Placeholder, not outside code: the first commit's ChapterStickyListActivity joins the build with issue 9, which
   needs the practice session first. Until then this empty screen lets ArithmeticPractise name it.
   Delete this file when src/main/java/com/obremex/mathstricks/ChapterStickyListActivity.java leaves the pom's excludes. */
package com.obremex.mathstricks;

public class ChapterStickyListActivity extends BaseActivity {
}
