/*
 * Holds the five child views of one list row, looked up once when the holder is created so the
 * adapter can fill them in without searching the row again.
 */
package app.viewer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvenor.huangwei.gifviewerfree.R;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleText;

    public final TextView subtextView;

    public final ImageView imageView;

    public final ImageView controlView;

    public final ImageView selectionFlag;

    /**
     * Set to 0, which is not negative, so getSelectedItemIds treats it as a real type filter
     * instead of matching everything.
     */
    public static final int VIEW_TYPE_ITEM = 0x0;

    /**
     * Each lookup is checked for null, so a row layout missing any of the five ids throws here
     * rather than during binding; a view of the wrong class fails its cast instead.
     */
    public ItemViewHolder(View view) {
        super(view);

        View itemText = view.findViewById(R.id.item_text);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(itemText, "itemView.findViewById(R.id.item_text)");
        this.titleText = (TextView)itemText;

        View itemSubtext = view.findViewById(R.id.item_subtext);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(itemSubtext, "itemView.findViewById(R.id.item_subtext)");
        this.subtextView  = (TextView)itemSubtext;

        View itemImage = view.findViewById(R.id.item_image);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(itemImage, "itemView.findViewById(R.id.item_image)");
        this.imageView = (ImageView)itemImage;

        View itemControl = view.findViewById(R.id.item_control);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(itemControl, "itemView.findViewById(R.id.item_control)");
        this.controlView = (ImageView)itemControl;

        View itemSelectionFlag = view.findViewById(R.id.item_selection_flag);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(itemSelectionFlag, "itemView.findViewById(R.id.item_selection_flag)");
        this.selectionFlag = (ImageView)itemSelectionFlag;
    }
}
