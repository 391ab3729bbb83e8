/*
 * Serves pages from a fixed list of fragments. getCount and getItem read the fragments list by
 * position, and getPageTitle reads titles at the same position. An empty titles list gives every
 * page a null title. Both lists are kept by reference, so the caller owns them.
 */
package sx.base.view;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    @Override
    public int getCount() {
        return fragments.size(); 
    }

    @Override
    @NonNull 
    public Fragment getItem(final int position) {
        return fragments.get(position);
    } 

    @Override
    @Nullable
    public CharSequence getPageTitle(final int position) {
        // A non-empty titles list needs at least as many entries as fragments; otherwise get
        // throws IndexOutOfBoundsException for the later pages.
        return titles.isEmpty() ? null : titles.get(position); 
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull final ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    } 

    /**
     * The constructor is protected, so only subclasses or classes in sx.base.view can create an
     * adapter.
     */
    protected ViewPagerAdapter(@NonNull final FragmentManager fm, final List<Fragment> fragments, final List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    } 
}
