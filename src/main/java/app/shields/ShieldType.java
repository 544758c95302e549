/*
 * Lists each shield with its name and description resources, its coin price and the modes it is
 * allowed in. isAllowedIn is the check that the inventory applies before using a shield and when
 * listing the shields that are equipped.
 */
package app.shields;

import app.practise.PractiseMode;

import com.obremex.mathstricks.R;

import java.util.Arrays;
import java.util.List;

/**
 * The consumable shields, with their names, prices in coins and the modes each may be used in.
 * No shield is used in Practise mode; a shield listing no modes is allowed in every other mode.
 */
public enum ShieldType {
    MISTAKE_SHIELD(R.string.shield_mistake, R.string.shield_mistake_description, 30),
    TIME_FREEZE(R.string.shield_time_freeze, R.string.shield_time_freeze_description, 20),
    SKIP_QUESTION(R.string.shield_skip_question, R.string.shield_skip_question_description, 15),
    // Only NoOfCorrect deducts time for a miss, which is what the penalty shield absorbs.
    PENALTY_SHIELD(R.string.shield_penalty, R.string.shield_penalty_description, 40, PractiseMode.NoOfCorrect);

    public final int nameRes;
    public final int descriptionRes;
    public final int price;
    private final List<PractiseMode> allowedModes;

    ShieldType(int nameRes, int descriptionRes, int price, PractiseMode... allowedModes) {
        this.nameRes = nameRes;
        this.descriptionRes = descriptionRes;
        this.price = price;
        // An empty varargs array gives an empty list, which isAllowedIn reads as every mode except
        // Practise.
        this.allowedModes = Arrays.asList(allowedModes);
    }

    public boolean isAllowedIn(PractiseMode mode) {
        // Examples: MISTAKE_SHIELD is allowed in NoOfCorrect because it lists no modes;
        // PENALTY_SHIELD is refused in any mode but NoOfCorrect; every type is refused in Practise
        // before the list is checked.
        return mode != PractiseMode.Practise && (allowedModes.isEmpty() || allowedModes.contains(mode));
    }
}
