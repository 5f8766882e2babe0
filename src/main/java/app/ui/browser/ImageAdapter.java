/*
 * Shows page images in a RecyclerView, followed by one extra add tile after the last image, and
 * passes taps to the controller reached through the listener. The position equal to items.size()
 * is the add tile (type 2); every other position is an image row (type 1) labelled with its page
 * number counting from 1. A long press turns on selection mode, which shows each row's check box.
 * Row taps and check taps go to the controller's item controller by position.
 */
package app.ui.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenmevo.yxd.R;
import com.fenmevo.yxd.bean.ImageItem;

import app.ui.reorder.ReorderableList;
import app.gallery.FragmentCallback;
import app.gallery.ImageBrowserController;
import app.util.AppUtils;

import java.io.File;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter implements ReorderableList{
        /**
         * Declares nothing; the tap handlers cast listener to FragmentCallback to reach the
         * fragment, and the image-row handlers ignore taps while it is null.
         */
        public interface ImageItemListener {}

        public Context context;
        public LayoutInflater inflater;
        public List<ImageItem> items;
        public ImageItemListener listener;
        /**
         * When true, each image row shows its check box; rows pick up a change only when they are
         * bound again, so a notify call is needed.
         */
        public boolean selectionMode = false;
        /**
         * Height of each row's page label, 13% of the screen width; a 1080 px wide screen gives
         * 140 px.
         */
        public int itemHeight = 0;

        public ImageAdapter(Context context, List<ImageItem> items) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.items = items;
            itemHeight = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.13f);
        }

        @Override
        public int getItemViewType(int position) {
            // The extra last position is the add tile; with 3 images, position 3 is type 2 and
            // positions 0-2 are type 1.
            return position == items.size() ? 2 : 1;
        }

        @Override
        public int getItemCount() {
            // One more than the number of images, for the add tile, so an empty list still shows
            // the add tile.
            return items.size() + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 2) {
                View view = inflater.inflate(R.layout.view_image_head, parent, false);
                return new HeaderViewHolder(view);
            }
            View view = inflater.inflate(R.layout.view_image, parent, false);
            return new ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The add tile has no item, so it only wires its button and returns before items.get,
            // which would be out of range at this position.
            if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder)holder).addButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((FragmentCallback)listener).fragment.itemController.onAddClick();
                    }

                });
                return;
            }

            ImageViewHolder mViewHolder = ((ImageViewHolder)holder);
            ImageItem item = items.get(position);
            int checkBoxVisibility = selectionMode ? View.VISIBLE : View.INVISIBLE;
            mViewHolder.checkBox.setVisibility(checkBoxVisibility);
            int resource = item.isCheck() ? R.drawable.icon_check_selected : R.drawable.icon_check_normal;
            mViewHolder.checkBox.setImageResource(resource);

            String path = item.getPath();
            File file = new File(path);
            // Glide loads the file into the image view off the main thread.
            Glide.with(context).load(file).into(mViewHolder.image);


            String filep=file.getPath();
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 10; //width，hight设为原来的十分一
            try {
                 bitmap = BitmapFactory.decodeFile(filep,options);
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppUtils.logVerbose("path:"+file.getPath()+" bitmap :"+(bitmap == null ? "null" : bitmap.getByteCount()));


            // The label counts pages from 1, so position 0 shows page 1.
            mViewHolder.info.setText(String.format("%s %d %s", "第", position + 1, "页"));

            // The tap passes the position captured at bind time to onItemClick.
            mViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        ImageBrowserController controller = ((FragmentCallback)listener).fragment;
                        if (position == -1) {
                            controller.itemController.onAddClick();
                        } else {
                            controller.itemController.onItemClick(position);
                        }
                    }


                }

            });

            // A long press turns selection mode on once and redraws all rows so the check boxes
            // appear, then sets the done button's text and asks the controller to update.
            // Returning false leaves the press unconsumed, so the tap listener also runs when the
            // finger lifts.
            mViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        FragmentCallback call = ((FragmentCallback)listener);
                        ImageAdapter adapter = call.fragment.adapter;
                        if (!adapter.selectionMode){
                            adapter.selectionMode = true;
                            adapter.notifyDataSetChanged();
                        }
                        ImageBrowserController controller = call.fragment;
                        call.fragment.doneButton.setText("完成");
                        controller.updateState();

                    }
                    return false;
                }
            });

            // A check tap only passes the bound position on; the icon reflects the item's checked
            // state the next time the row is bound.
            mViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        ((FragmentCallback)listener).fragment.itemController.onCheckClick(position);
                    }
                }
            });
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {

            public ImageView image;
            public TextView info;
            public ImageView checkBox;

            public ImageViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.img);
                info = itemView.findViewById(R.id.info);
                checkBox = itemView.findViewById(R.id.check);

                // Gives the page label full width and itemHeight and pins it to the row's bottom;
                // these params need the label's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
                linearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                info.setLayoutParams(linearParams);
            }



        }

        /**
         * Holds the add tile's button, whose tap calls onAddClick.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            public View addButton;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                addButton = itemView.findViewById(R.id.creat_pdf_img_add);
            }
        }
}
