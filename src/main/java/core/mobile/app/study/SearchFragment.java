package core.mobile.app.study;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import e.g.u.home.HomeFragment;

/**
 * The class (teacher) home page: a search bar in the colour of the "searchBarBackgroundColor"
 * argument, under the home page's toolbar.
 */
public class SearchFragment extends Fragment {
    public HomeFragment homeFragment;
    public EditText searchBar;

    public void setHomeFragment(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        searchBar = new EditText(getContext());
        searchBar.setHint(android.R.string.search_go);
        searchBar.setBackgroundColor(getArguments().getInt("searchBarBackgroundColor"));
        return searchBar;
    }
}
