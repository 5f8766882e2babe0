/*
 * Shows a list of choices in a RecyclerView, each row an icon and a label from an ApiResult, whose
 * code is used as a drawable resource id and whose message is used as the text. Each row's tap
 * goes to a ChoiceClickListener that gets this adapter, the item and its position, and reads the
 * listener through the adapter's public field.
 */
package app.ui.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.yxd.R;

import app.seal.config.ApiResult;

import java.util.ArrayList;

public class ChoiceAdapter extends RecyclerView.Adapter {
    public ArrayList<ApiResult> items;
    public ChoiceListener listener;
    /**
     * Declares no methods; ChoiceClickListener casts the stored listener to MenuItemCallback, so
     * the listener passed in must be of that type for taps to work.
     */
    public interface ChoiceListener {}

    /**
     * The context is not kept, and the list is held as passed in, so later changes to it show
     * after a notify call.
     */
    public ChoiceAdapter(Context context, ArrayList<ApiResult> items, ChoiceListener listener) {
        this.listener = listener;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_s, parent, false);
        return new ChoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ChoiceViewHolder viewHolder = (ChoiceViewHolder) holder;
        final ApiResult apiResult = items.get(i);
        viewHolder.icon.setImageResource(apiResult.code);
        viewHolder.nameText.setText(apiResult.message);
        // The position, not the item's content, later decides which action runs.
        viewHolder.itemLayout.setOnClickListener(new ChoiceClickListener(this, apiResult, i));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ChoiceViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameText;
        public View itemLayout;

        public ChoiceViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_icon);
            nameText = view.findViewById(R.id.item_name);
            itemLayout = view.findViewById(R.id.mItem);
        }
    }
}
