/*
 * Lets ViewModelProvider build a FavoritesViewModel with the application, user id and difficulty
 * given to this factory.
 */
package factories;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import viewmodel.FavoritesViewModel;

/** Makes the FavoritesViewModel of a user and difficulty. */
public class FavoritesViewModelFactory implements ViewModelProvider.Factory {
    private final Application application;
    private final String userId;
    private final int difficulty;

    public FavoritesViewModelFactory(Application application, String userId, int difficulty) {
        this.application = application;
        this.userId = userId;
        this.difficulty = difficulty;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is not checked, and a FavoritesViewModel is returned for any request, so this
        // factory serves only that class.
        return (T) new FavoritesViewModel(application, userId, difficulty);
    }
}
