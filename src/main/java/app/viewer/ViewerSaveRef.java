package app.viewer;

import com.zalvatro.storage.view.ViewerPagerFragment;

import model.MediaItem2;

/**
 * Routes a saved MediaItem2 to onWebItemSaveOperationComplete. The receiver must be a
 * ViewerPagerFragment or the cast fails.
 */
public final class ViewerSaveRef extends j2.i_2 implements i2.l_2 {
    public ViewerSaveRef(Object obj) {
        super(1, obj, ViewerPagerFragment.class, "onWebItemSaveOperationComplete", "onWebItemSaveOperationComplete(Lcom/zalvatro/storage/model/Item;)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        ViewerPagerFragment.accessOnWebItemSaveOperationComplete((ViewerPagerFragment) this.receiver, (MediaItem2) obj);
        return z1.m_2.a;
    }
}
