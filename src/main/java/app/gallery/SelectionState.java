/*
 * Shared mutable model: the image list plus the checked-item count that toggleItem keeps up to
 * date.
 */
package app.gallery;

import com.fenmevo.yxd.bean.ImageItem;

import java.util.ArrayList;

public class SelectionState {
    public ArrayList<ImageItem> selectedImages = new ArrayList<>();
    public int selectedCount = 0;
}
