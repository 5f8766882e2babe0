/*
 * Builds the color swatch grid once the table has been laid out and has a width, then slides the
 * title and the table in from the left. It removes itself first, computes the column count from
 * the table width and the swatch size, and fills rows with circular, state-aware swatches wired to
 * ColorSwatchClickListener.
 */
package app.teltazo.colordialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.teltazo.colordialog.ColorPickerDialog.Builder;

import com.fenmevo.yxd.R;

/**
 * OnGlobalLayoutListener to layout and animate the color swatches. This is
 * where the bulk of the customization takes place according to the specified
 * Builder.
 */
@SuppressWarnings("ConstantConditions")
public class ColorGridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	public final ColorPickerDialog dialog;
	public final Builder builder;
	public final TableLayout table;

	@Override
	public void onGlobalLayout() {
		// Removed first so that later layout passes, including those caused by adding rows below,
		// do not rebuild the grid.
		table.getViewTreeObserver().removeGlobalOnLayoutListener(this);

		// Determine the number of columns
		// 计算背景宽度的小圆
		int remainder = (table.getWidth() - (table.getPaddingLeft() * 2))
				% (int) (builder.context.getResources().getDimension(R.dimen.color_circle_size));
		int cols = (table.getWidth() - (table.getPaddingLeft() * 2))
				/ (int) (builder.context.getResources().getDimension(R.dimen.color_circle_size));//背景所能横向放下的个数
		// Drops one column when the leftover width is smaller than cols-1. For example, 485 pixels
		// with 48-pixel circles gives 10 columns and remainder 5; since 5 < 9, the grid uses 9
		// columns.
		cols = (remainder < (cols - 1) * 1) ? cols - 1 : cols;

		// Custom layout logic begins here
		ColorPickerDialog dialog = this.dialog;
		final int[] colors = builder.colors;

		// Lay out each row
		TableLayout table = dialog
				.findViewById(R.id.color_group);
		TableRow row;
		int i;
		int j;
		// Ceiling division: 13 colors in 4 columns give 4 rows, and the last row holds one swatch.
		int rows =
				colors.length % cols == 0 ? colors.length / cols
						: (colors.length / cols) + 1;
		for (i = 0; i < rows; i++) {
			row = new TableRow(dialog.context);

			// Lay out columns
			for (j = 0; j < cols; j++) {
				int index = (i * cols) + j;
				// Ends the last row early when the colors run out.
				if (index >= colors.length) {
					break;
				}

				// Create the swatch view
				View swatch = new View(dialog.context);
				swatch.setLayoutParams(new ViewGroup.LayoutParams(
						(int) dialog.context.getResources()
								.getDimension(R.dimen.color_circle_size),
						(int) dialog.context.getResources().getDimension(R.dimen.color_circle_size)));

				// Base shape and color
				ShapeDrawable base = new ShapeDrawable(new OvalShape());
				base.getPaint().setColor(colors[index]);

				ShapeDrawable pressed = new ShapeDrawable(new OvalShape());
				// The pressed and selected looks both use the deepened color, with saturation
				// raised by 0.1 and value lowered by 0.2.
				pressed.getPaint().setColor(dialog.deepenColor(colors[index]));

				ShapeDrawable selected = new ShapeDrawable(new OvalShape());
				selected.getPaint().setColor(dialog.deepenColor(colors[index]));

				// A StateListDrawable uses the first state set that matches, so the two-state
				// combinations come first and the empty set acts as the fallback.
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[]{android.R.attr.state_enabled,
						android.R.attr.state_focused}, selected);
				states.addState(new int[]{android.R.attr.state_pressed,
						android.R.attr.state_enabled}, pressed);

				states.addState(new int[]{android.R.attr.state_focused},
						selected);
				states.addState(new int[]{android.R.attr.state_pressed},
						pressed);
				states.addState(new int[]{android.R.attr.state_enabled}, base);
				states.addState(new int[]{}, base);

				swatch.setBackground(states);

				// The color is stored as the tag, and ColorSwatchClickListener reads it back on
				// click.
				swatch.setTag(colors[index]);
				swatch.setOnClickListener(new ColorSwatchClickListener(dialog, swatch));

				// The wrapper carries a 10-pixel bottom margin that spaces the rows.
				LinearLayout wrapper = new LinearLayout(dialog.context);
				TableRow.LayoutParams params = new TableRow.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 10);
				wrapper.setLayoutParams(params);
				wrapper.addView(swatch);
				row.addView(wrapper);

			}
			table.addView(row);
		}

		// Also animate in the title
		TextView title = dialog.findViewById(
				R.id.dialog_title);
		// Both views start shifted left by the table width and animate back to 0 over 1200 ms with
		// overshoot; the table starts 100 ms after the title.
		title.setTranslationX(-table.getWidth());
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator anim = ObjectAnimator.ofFloat(title, "translationX",
				-table.getWidth(), 0f);
		anim.setDuration(1200);
		anim.setInterpolator(new OvershootInterpolator(1.2f));
		set.play(anim);

		table.setTranslationX(-table.getWidth());
		anim = ObjectAnimator.ofFloat(table, "translationX",
				-table.getWidth(), 0f);
		anim.setDuration(1200);
		anim.setInterpolator(new OvershootInterpolator(1.2f));
		set.play(anim).after(100);
		set.start();

	}

	public ColorGridLayoutListener(Builder builder, TableLayout table,
							ColorPickerDialog dialog) {
		this.builder = builder;
		this.table = table;
		this.dialog = dialog;
	}
}
