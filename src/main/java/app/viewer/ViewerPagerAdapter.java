/*
 * ViewPager2 adapter that builds one ViewerItemFragment per position from the pager fragment's
 * view model, which also supplies the page count.
 */
package app.viewer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zalvatro.storage.view.ViewerPagerFragment;

import media.MediaItem2;

public final class ViewerPagerAdapter extends FragmentStateAdapter {
    public final ViewerPagerFragment fragment;

    public ViewerPagerAdapter(ViewerPagerFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    @Override
    public Fragment createFragment(int position) {
        MediaItem2 item = fragment.getViewModel().getItem(position);
        // Only the page whose position equals the view model's startIndex gets start_page true, so
        // exactly one item fragment is flagged as the starting page.
        boolean startPage = position == fragment.getViewModel().startIndex;
        ViewerItemFragment itemFragment = new ViewerItemFragment();
        Bundle bundle = new Bundle();

        bundle.putParcelable(MediaItem2.ARGS_BUNDLE, item);
        bundle.putInt("position", position);
        bundle.putBoolean("start_page", startPage);
        itemFragment.setArguments(bundle);
        return itemFragment;
    }

    @Override
    public int getItemCount() {
        return fragment.getViewModel().getCount();
    }
}
