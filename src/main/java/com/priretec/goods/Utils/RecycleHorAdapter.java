/*
 * Binds a list of product entries into fixed-size square cards for the horizontal strip in
 * RecyclerHorScroll. The list may mix MainModel and MainFragment.MainSpinImage entries, and both
 * are drawn the same way. Clicks go through the adapter itself: the bound position is stored as
 * the view's tag and handed to the registered OnHorItemClickListener.
 */
package com.priretec.goods.Utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priretec.goods.R;
import com.priretec.goods.main.MainFragment;
import com.priretec.goods.main.MainModel;

import java.util.ArrayList;

public class RecycleHorAdapter extends RecyclerView.Adapter<RecyclerHorScroll.RecycleHorHolder> implements View.OnClickListener {

    private Context context;
    /**
     * Raw list that the adapter holds by reference. RecyclerHorScroll reads the same list to
     * resolve a clicked position.
     */
    private ArrayList arrayList;
    private OnHorItemClickListener listener;
    /**
     * Width in pixels from which card sizes are derived. RecyclerHorScroll passes the screen
     * width.
     */
    private int width;

    public RecycleHorAdapter(Context context, ArrayList arrayList, int width){
        this.context = context;
        this.arrayList = arrayList;
        this.width = width;
    }

    @Override
    public RecyclerHorScroll.RecycleHorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.recycler_hor_croll_item, parent, false);
        // The cast holds because inflating with the parent and attachToRoot false gives the view
        // RecyclerView layout params.
        RecyclerView.LayoutParams itemParams = (RecyclerView.LayoutParams)itemView.getLayoutParams();
        // Each card is width/3.5 wide so that three and a half cards show at once. For a 1080 px
        // width that is (int)308.57 = 308 px. The image below gets the same height, which makes it
        // square.
        itemParams.width = (int)(width / 3.5);
        itemView.setLayoutParams(itemParams);
        // One listener, this adapter, serves every card; the position comes from the tag set in
        // onBindViewHolder.
        itemView.setOnClickListener(this);
        ImageView imageView = (ImageView)itemView.findViewById(R.id.hor_scroll_item_image);
        // Requires the image's parent in recycler_hor_croll_item to be a LinearLayout, otherwise
        // this cast throws ClassCastException.
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
        imageParams.height = (int)(width / 3.5);
        imageView.setLayoutParams(imageParams);
        RecyclerHorScroll.RecycleHorHolder recycleHorHolder = new RecyclerHorScroll.RecycleHorHolder(itemView);
        return recycleHorHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerHorScroll.RecycleHorHolder holder, int position) {
        // The tag is refreshed on every bind, so a recycled view reports its current position when
        // clicked.
        holder.itemView.setTag(position);
        // An entry of any other type leaves the recycled views showing whatever they held before.
        Object object = arrayList.get(position);
        if(object instanceof MainModel){
            // Asks Glide for the image at the view's current pixel size.
            GlideApp.with(context).load(((MainModel) object).getCover()).override(holder.imageView.getWidth(), holder.imageView.getHeight()).into(holder.imageView);
            holder.nameView.setText(((MainModel) object).getName());
            // The price is shown as ¥ followed by MallUtil's text form of the double.
            String stringPrice = MallUtil.doubleToString(((MainModel) object).getPrice());
            holder.priceView.setText(String.format("¥%s", stringPrice));
        }else if(object instanceof MainFragment.MainSpinImage){
            GlideApp.with(context).load(((MainFragment.MainSpinImage) object).getCover()).override(holder.imageView.getWidth(), holder.imageView.getHeight()).into(holder.imageView);
            holder.nameView.setText(((MainFragment.MainSpinImage) object).getName());
            String stringPrice = MallUtil.doubleToString(((MainFragment.MainSpinImage) object).getPrice());
            holder.priceView.setText(String.format("¥%s", stringPrice));
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onClick(View v) {
        if(listener != null){
            // Unboxes the Integer position tag set in onBindViewHolder.
            listener.onHorItemClick((Integer) v.getTag());
        }
    }

    public void setOnHorItemClickListener(OnHorItemClickListener listener){
        this.listener = listener;
    }

    public interface OnHorItemClickListener{
        void onHorItemClick(int position);
    }
}
