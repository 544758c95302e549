/*
 * Shows math tricks grouped into categories in an expandable RecyclerView list, and opens the
 * lesson screen for a tapped trick. onAttach keeps the host activity. onCreateView builds the
 * category model in code and hands it to the adapter, with this fragment as the child listener.
 * onChildAction starts LearnTricksActivity with the tapped group's position and the trick's
 * content resource. The category list is rebuilt each time the view is created.
 */
package app.fragments;

import app.tricks.TrickCategory;
import app.tricks.TrickItem;

import app.ui.ExpandableListAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obremex.mathstricks.LearnTricksActivity;
import com.obremex.mathstricks.R;

import java.util.ArrayList;
import java.util.List;

public class TabTricksFragment extends Fragment implements ExpandableListAdapter.ChildActionListener
{

	/**
	 * Set only for an AppCompatActivity; buildTricksCategories reads resources through it without
	 * a null check.
	 */
	private AppCompatActivity host;
	private RecyclerView recyclerView;
	private ExpandableListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		if (activity instanceof AppCompatActivity)
			host = (AppCompatActivity) activity;
	}

	/**
	 * Builds seven categories in a fixed order: addition, subtraction, multiplication, cubing,
	 * short division, squaring and long division. onChildAction forwards the group position, so
	 * index 0 is addition and index 6 is long division. Each category gets its title both as a
	 * resolved string and as a resource id, plus a description read through the host. The result
	 * is returned as a raw List.
	 */
	private List buildTricksCategories()
	{
		List<TrickCategory> categories = new ArrayList<>();


		// Addition

		TrickCategory category = new TrickCategory(getString(R.string.trick_index_non_carrying_additions),
				R.string.trick_index_non_carrying_additions,
				host.getResources().getString(R.string.trick_description_general_addition));

		// Every TrickItem here pairs a title string id with a raw content resource and passes
		// false as the third argument. A title id can repeat across categories; digit separation,
		// for example, appears in both addition and subtraction, each with its own raw content.
		category.addTrick(new TrickItem(R.string.trick_title_digit_separation, R.raw.speech_addition_digit_separation, false));
		category.addTrick(new TrickItem(R.string.trick_title_vedic_method, R.raw.speech_addition_vedic, false));
		category.addTrick(new TrickItem(R.string.trick_title_reverse_method, R.raw.speech_reverse_addition, false));
		category.addTrick(new TrickItem(R.string.trick_title_appropinquation,R.raw.speech_addition_appropinquation, false));
		category.addTrick(new TrickItem(R.string.trick_title_decimal_addition,R.raw.speech_lc_decimal_addition, false));

		categories.add(category);

		// Subtraction

		category = new TrickCategory(getString(R.string.trick_index_non_borrowing_subtractions),
				R.string.trick_index_non_borrowing_subtractions,
				host.getResources().getString(R.string.trick_description_general_subtraction));

		category.addTrick(new TrickItem(R.string.trick_title_digit_separation, R.raw.speech_subtraction_digit_separation, false));
		category.addTrick(new TrickItem(R.string.trick_title_vedic_method, R.raw.speech_subtraction_vedic, false));
		category.addTrick(new TrickItem(R.string.trick_title_reverse_method, R.raw.speech_reverse_subtraction, false));
		category.addTrick(new TrickItem(R.string.trick_title_appropinquation, R.raw.speech_appropinquation_subtraction, false));

		category.addTrick(new TrickItem(R.string.trick_title_nine_complementary_subtractions, R.raw.speech_nine_complement_subtraction, false));
		category.addTrick(new TrickItem(R.string.trick_title_decimal_subtraction,R.raw.speech_small_numbers_subtraction, false));

		categories.add(category);

		// Multiplication

		category = new TrickCategory(getString(R.string.trick_index_general_multiplication),
				R.string.trick_index_general_multiplication,
				host.getResources().getString(R.string.trick_description_general_multiplication_grid));

		category.addTrick(new TrickItem(R.string.trick_title_distributive_multiplications, R.raw.speech_distributive_multiplication, false));
		category.addTrick(new TrickItem(R.string.trick_title_appropinquation_multiplications, R.raw.speech_appropinquation_multiplication, false));
		category.addTrick(new TrickItem(R.string.trick_title_matching_digits_multiplication, R.raw.speech_matching_digits_multiplication, false));
		category.addTrick(new TrickItem(R.string.trick_title_multiplying_to_powers_of_ten, R.raw.speech_powers_of_ten, false));

		category.addTrick(new TrickItem(R.string.trick_title_binary, R.raw.speech_learn_binaries, false));
		category.addTrick(new TrickItem(R.string.trick_title_modular_multiplications, R.raw.speech_modular_multiplication_by_ten, false));
		category.addTrick(new TrickItem(R.string.trick_title_conjugal_multiplication_of_ten, R.raw.speech_conjugal_multiplication_of_ten, false));
		category.addTrick(new TrickItem(R.string.trick_title_idiomatic_multiplication, R.raw.speech_idiomatic_multiplication, false));

		categories.add(category);


		// Cubing numbers

		category = new TrickCategory(getString(R.string.trick_index_cube_of_digits),
				R.string.trick_index_cube_of_digits,
				host.getResources().getString(R.string.trick_description_cube_of_digits));

		category.addTrick(new TrickItem(R.string.trick_title_cube_of_two_digit_numbers, R.raw.speech_cube_of_two_digit_number, false));
		category.addTrick(new TrickItem(R.string.trick_title_cube_root_of_perfect_cube, R.raw.speech_cube_root_of_perfect_cube, false));
		categories.add(category);


		// Short division

		category = new TrickCategory(getString(R.string.trick_index_short_division),
				R.string.trick_index_short_division,
				host.getResources().getString(R.string.trick_description_short_division));
		category.addTrick(new TrickItem(R.string.trick_title_short_divisions, R.raw.speech_short_division, false));
		// This reuses the multiplication title id but points to the division raw content, so it
		// appears with the same title in two categories.
		category.addTrick(new TrickItem(R.string.trick_title_distributive_multiplications, R.raw.speech_distributive_division, false));
		category.addTrick(new TrickItem(R.string.trick_title_short_division_by_similar_divisor, R.raw.speech_analogous_division, false));
		category.addTrick(new TrickItem(R.string.trick_title_modular_division, R.raw.speech_modular_division, false));
		category.addTrick(new TrickItem(R.string.trick_title_similar_numerator_and_denominator, R.raw.speech_similar_numerator_and_denominator, false));
		category.addTrick(new TrickItem(R.string.trick_title_idiomatic_short_division, R.raw.speech_idiomatic_short_division, false));
		category.addTrick(new TrickItem(R.string.trick_title_appropinquation_division, R.raw.speech_appropinquation_division, false));
		categories.add(category);


		// Squaring

		category = new TrickCategory(getString(R.string.trick_index_squaring),
				R.string.trick_index_squaring,
				host.getResources().getString(R.string.trick_description_squaring));

		category.addTrick(new TrickItem(R.string.trick_title_squaring_two_digit_numbers, R.raw.speech_squaring_two_digit_number, false));
		category.addTrick(new TrickItem(R.string.trick_title_squaring_three_digit_numbers, R.raw.speech_squaring_three_digit_number, false));
		category.addTrick(new TrickItem(R.string.trick_title_squaring_near_favorite_numbers, R.raw.speech_near_favorite_square, false));
		category.addTrick(new TrickItem(R.string.trick_title_squaring_all_favorite_numbers, R.raw.speech_winning_squares, false));
		categories.add(category);


		// Long division

		category = new TrickCategory(getString(R.string.trick_index_long_division),
				R.string.trick_index_long_division,
				host.getResources().getString(R.string.trick_description_long_division));
		// Long division is added last, so it sits at group position 6.
		category.addTrick(new TrickItem(R.string.trick_title_long_division_by_similar_divisor, R.raw.speech_similar_divisor, false));
		category.addTrick(new TrickItem(R.string.trick_title_idiomatic_long_division, R.raw.speech_idiomatic_division, false));
		categories.add(category);

		return categories;
	}

	// ________________________________________________________
	//
	//          oncreateView
	// ________________________________________________________
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View viewTree;

		Log.d("TabTricksFragment", "onCreateView called");

		viewTree = inflater.inflate(R.layout.fragment_expandablelist_tab_tricks, container, false);
		ViewCompat.setElevation(viewTree, 50);

		recyclerView = viewTree.findViewById(R.id.tricks_recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		// The list's content changes as groups expand and collapse, so the size is not declared
		// fixed.
		recyclerView.setHasFixedSize(false);

		// Build category model
		List categories = buildTricksCategories();

		// Passing this fragment as the listener routes child taps to onChildAction.
		adapter = new ExpandableListAdapter(getContext(), categories, this);
		recyclerView.setAdapter(adapter);

		return viewTree;
	}

	/**
	 * The group position is stored under the chapter-info-id key, so the lesson screen receives
	 * the category index in buildTricksCategories order, for example 2 for multiplication. resId
	 * and isArray are forwarded unchanged from the adapter, and tutorMode is always false.
	 */
	@Override
	public void onChildAction(int groupPosition, int childPosition, int resId, boolean isArray) {



		Intent learnTricksIntent = new Intent(getContext(), LearnTricksActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(getString(R.string.string_argument_chapter_info_id), groupPosition);
		bundle.putInt("contentResId", resId);
		bundle.putBoolean("isResIdAnArray", isArray);
		bundle.putBoolean("tutorMode", false);
		learnTricksIntent.putExtras(bundle);
		startActivity(learnTricksIntent);
	}

}
