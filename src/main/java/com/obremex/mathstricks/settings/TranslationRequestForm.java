/*
 * Collects a name, a language and remarks, then opens a mail app on a mailto link with a fixed
 * subject and a body that lists the three fields. The fields are read when Submit is clicked, not
 * as they are typed. If starting the mail activity throws, such as when no app handles the link, a
 * long toast is shown instead.
 */
package com.obremex.mathstricks.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obremex.mathstricks.BaseActivity;
import com.obremex.mathstricks.R;

public class TranslationRequestForm extends BaseActivity {

    private void setupForm() {

        EditText nameField = findViewById(R.id.name);
        EditText languageField = findViewById(R.id.language);
        EditText remarksField = findViewById(R.id.remarks);

        nameField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        languageField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        remarksField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Text is taken at click time, so empty fields are sent as empty values.
                sendTranslationEmail(
                        nameField.getText().toString(),
                        languageField.getText().toString(),
                        remarksField.getText().toString()
                );
            }
        });
    }

    private void sendTranslationEmail(String name,
                                      String language,
                                      String remarks) {

        try {

            // Each entry starts with a newline, so the body reads "\nName: A\nLanguage:
            // B\nRemarks: C" plus one trailing newline, all encoded below.
            String contactDetails = "";
            contactDetails += "\nName: " + name;
            contactDetails += "\nLanguage: " + language;
            contactDetails += "\nRemarks: " + remarks;

            // ACTION_VIEW with mailto data lets whichever mail app is installed handle the
            // message.
            Intent emailIntent = new Intent(Intent.ACTION_VIEW);

            // Subject and body are encoded, so an "&", "#" or "%" in the typed text stays text.
            String uriText =
                    "mailto:support@company.example" +
                            "?subject=" +
                            Uri.encode("Help With App Translation") +
                            "&body=" + Uri.encode(contactDetails +
                            "\n");

            Uri uri = Uri.parse(uriText);

            emailIntent.setData(uri);

            startActivity(emailIntent);

        } catch (Exception e) {

            // Any exception from building or starting the intent lands here, including
            // ActivityNotFoundException when no app takes mailto links.
            Toast.makeText(
                    getApplicationContext(),
                    "This activity is currently not supported on your" +
                            "device. Kindly reach us on support@company.example",
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.translator_activity_main);

        setupForm();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up button finishes the screen and any other item toasts its title. Both paths still
        // fall through to the superclass, whose result is returned.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            default:
                Toast.makeText(
                        getApplicationContext(),
                        item.getTitle(),
                        Toast.LENGTH_SHORT
                ).show();
        }

        return super.onOptionsItemSelected(item);
    }
}
