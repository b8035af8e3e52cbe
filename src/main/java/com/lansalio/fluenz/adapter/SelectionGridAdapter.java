/*
 * Binds GridData cells to a RecyclerView and keeps each cell's checked state on its GridData
 * object, so getSelection only has to filter the list. A click toggles the cell, first unchecking
 * all the others in single mode. It then rebinds every cell, tells the optional FlashcardControl
 * to enable or disable its Next button, and lastly calls the optional click listener. Instances
 * come only from the factory methods: image grids always allow a single choice, while numeric
 * grids take the flag.
 */
package com.lansalio.fluenz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansalio.fluenz.GridData;
import com.lansalio.fluenz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of selectable cells, either images with a label (one may be chosen) or numbers (one, or
 * several when multiple selection is on). The flashcard wizard's controller, when given, hears
 * whether anything is chosen.
 */
public class SelectionGridAdapter extends RecyclerView.Adapter<SelectionGridAdapter.CellHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private final List<GridData> data;
    private final FlashcardTemplateAdapter.FlashcardControl control;
    private final int layout;
    private final boolean multipleSelection;
    /**
     * Null until setClickListener is called. Clicks still update the selection without it.
     */
    private ItemClickListener clickListener;

    private SelectionGridAdapter(List<GridData> data, FlashcardTemplateAdapter.FlashcardControl control, int layout,
                                 boolean multipleSelection) {
        this.data = data;
        this.control = control;
        this.layout = layout;
        this.multipleSelection = multipleSelection;
    }

    public static SelectionGridAdapter getImageAdapter(Context context, FlashcardTemplateAdapter.FlashcardControl control,
                                                       List<GridData> data) {
        return new SelectionGridAdapter(data, control, R.layout.selection_grid_image_item, false);
    }

    public static SelectionGridAdapter getNumericAdapter(Context context, FlashcardTemplateAdapter.FlashcardControl control,
                                                         List<GridData> data, boolean multipleSelection) {
        return new SelectionGridAdapter(data, control, R.layout.selection_grid_numeric_item, multipleSelection);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Built fresh on each call, in data order. An empty list means nothing is chosen.
     */
    public List<GridData> getSelection() {
        List<GridData> selection = new ArrayList<>();
        for (GridData item : data) {
            if (item.isChecked()) {
                selection.add(item);
            }
        }
        return selection;
    }

    /**
     * Also reports the now empty selection, so a controller, if there is one, disables its Next
     * button.
     */
    public void clearSelection() {
        for (GridData item : data) {
            item.setChecked(false);
        }
        notifyDataSetChanged();
        reportSelection();
    }

    /**
     * Does nothing without a controller. Otherwise Next is enabled exactly when at least one cell
     * is checked.
     */
    private void reportSelection() {
        if (control != null) {
            if (getSelection().isEmpty()) {
                control.disableNextButton();
            } else {
                control.enableNextButton();
            }
        }
    }

    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CellHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final CellHolder holder, int position) {
        GridData item = data.get(position);
        holder.label.setText(item.getLabel());
        // A zero id leaves the cell's current background as it is rather than clearing it.
        if (item.getBackgroundResid() != 0) {
            holder.itemView.setBackgroundResource(item.getBackgroundResid());
        }
        holder.itemView.setEnabled(item.isActive());
        holder.itemView.setActivated(item.isChecked());
        // An inactive cell is disabled and drawn at 40% opacity, while activated gives a checked
        // cell its checked look.
        holder.itemView.setAlpha(item.isActive() ? 1f : 0.4f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position when the click happens, because the position the cell was
                // bound at may have shifted since.
                onCellClicked(v, holder.getAdapterPosition());
            }
        });
    }

    private void onCellClicked(View view, int position) {
        // NO_POSITION means the holder is no longer tied to an item. Clicks on inactive cells are
        // ignored as well.
        if (position == RecyclerView.NO_POSITION || !data.get(position).isActive()) {
            return;
        }
        GridData item = data.get(position);
        // The new state is read before the other cells are cleared. In single mode with cell 2
        // checked, clicking cell 5 gives {5}. Clicking 5 again gives an empty selection.
        boolean checked = !item.isChecked();
        if (!multipleSelection) {
            for (GridData other : data) {
                other.setChecked(false);
            }
        }
        item.setChecked(checked);
        // Rebinds all cells because, in single mode, cells other than the clicked one may have
        // changed.
        notifyDataSetChanged();
        reportSelection();
        if (clickListener != null) {
            clickListener.onItemClick(view, position);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class CellHolder extends RecyclerView.ViewHolder {
        final TextView label;

        CellHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.selection_grid_label);
        }
    }
}
