/*
 * Compound view that inflates its own layout into itself and binds the child views with
 * ButterKnife. It shows a RecyclerView grid with a title, location text, loading spinner and
 * background container. Callers supply the SelectionGridAdapter and toggle grid and spinner
 * visibility independently. They can also attach an arbitrary parent selection object and read it
 * back later.
 */
package com.lansalio.fluenz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.adapter.SelectionGridAdapter;

public class FlashcardSelectionGrid extends ConstraintLayout {

    @BindView(R.id.grid_view)
    protected RecyclerView mRecyclerView;

    @BindView(R.id.title)
    protected TextView mTitle;

    @BindView(R.id.location_indicator)
    protected TextView mLocationIndicator;

    @BindView(R.id.container)
    protected ConstraintLayout mContainer;

    @BindView(R.id.loading_spinner)
    protected ProgressBar mLoadingSpinner;

    /**
     * Opaque value kept for callers. This class only stores and returns it, so its meaning depends
     * on whoever sets it.
     */
    protected Object mParentSelection;


    public FlashcardSelectionGrid(Context context) {
        super(context);
        init();
    }

    public FlashcardSelectionGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlashcardSelectionGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.flashcard_selection_grid, this);
        // Must follow inflate, because binding looks up the child ids inside this view and
        // requires them to exist.
        ButterKnife.bind(this);
        // Grid column count comes from resources
        int columns = DApplication.getInstance().getResources().getInteger(R.integer.selection_grid_columns);
        // The grid layout is fixed at construction. The adapter, set later through setAdapter,
        // supplies the cells.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this.getContext(), columns);
        this.mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The cast assumes the adapter came through setAdapter. It returns null before any adapter is
     * set.
     */
    public SelectionGridAdapter getAdapter() {
        return (SelectionGridAdapter) this.mRecyclerView.getAdapter();
    }

    /**
     * Reads back the text that setLocationIndicator last wrote, as a plain String.
     */
    public String getLocationText() {
        return this.mLocationIndicator.getText().toString();
    }

    public Object getParentSelection() {
        return mParentSelection;
    }

    public void hideGrid() {
        // GONE rather than INVISIBLE, so the grid takes no space until showGrid runs.
        this.mRecyclerView.setVisibility(View.GONE);
    }

    public void hideLoading() {
        this.mLoadingSpinner.setVisibility(View.GONE);
    }

    public void setAdapter(SelectionGridAdapter adapter) {
        this.mRecyclerView.setAdapter(adapter);
    }

    /**
     * Overloads View.setBackground with a resource id, and applies it to the inner container
     * rather than to this view.
     */
    public void setBackground(int resId) {
        this.mContainer.setBackgroundResource(resId);
    }

    public void setLocationIndicator(String text) {
        this.mLocationIndicator.setText(text);
    }

    public void setParentSelection(Object val) {
        this.mParentSelection = val;
    }

    public void setTitle(int resId) {
        this.mTitle.setText(resId);
    }

    public void showGrid() {
        this.mRecyclerView.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        this.mLoadingSpinner.setVisibility(View.VISIBLE);
    }
}
