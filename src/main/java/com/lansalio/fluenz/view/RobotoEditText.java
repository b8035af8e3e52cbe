package com.lansalio.fluenz.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.EditText;

import com.lansalio.fluenz.R;

/**
 * <p>A subclass of {@link EditText} that provides support for specifying
 * the desired Roboto typeface style through a platform-styleable
 * attribute.</p>
 */
public class RobotoEditText extends EditText {
    private static final int ROBOTO_THIN = 0;
    private static final int ROBOTO_LIGHT = 1;
    private static final int ROBOTO_REGULAR = 2;
    private static final int ROBOTO_MEDIUM = 3;
    private static final int ROBOTO_BOLD = 4;
    private static final int ROBOTO_BLACK = 5;
    /**
     * Shared by every instance so each font file is loaded from assets only once per process.
     */
    private static final SparseArray<Typeface> mTypefaces = new SparseArray<Typeface>(16);

    /**
     * Created without attributes, the view keeps the platform typeface and no Roboto font is
     * loaded.
     */
    public RobotoEditText(Context context) {
        super(context);
    }

    public RobotoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public RobotoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    /**
     * <p>Creates a {@link Typeface} instance from the bundled Roboto font
     * assets based on the specified typeface style value.</p>
     */
    private Typeface createTypeface(Context context, final int typeface) throws IllegalArgumentException {
        Typeface tf;

        switch (typeface) {
            case ROBOTO_THIN: // Roboto Thin
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
                break;
            case ROBOTO_LIGHT: // Roboto Light
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
                break;
            case ROBOTO_REGULAR: // Roboto Regular
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                break;
            case ROBOTO_MEDIUM: // Roboto Medium
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
                break;
            case ROBOTO_BOLD: // Roboto Bold
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
                break;
            case ROBOTO_BLACK: // Roboto Black
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Black.ttf");
                break;
            default:
                throw new IllegalArgumentException("Unknown `typeface` attribute value. Default to Roboto Regular " + typeface);
        }

        return tf;
    }

    /**
     * <p>Obtain Typeface for given style.</p>
     *
     * <p>This method is a wrapper of <code>createTypeface()</code> with data caching.</p>
     */
    private Typeface obtainTypeface(Context context, final int typefaceStyle) throws IllegalArgumentException {
        final Typeface typeface = mTypefaces.get(typefaceStyle);
        if (typeface == null) {
            final Typeface createdTypeface = createTypeface(context, typefaceStyle);
            mTypefaces.put(typefaceStyle, createdTypeface);
            return createdTypeface;
        }
        return typeface;
    }

    /**
     * Obtain typefaceStyle data from XML data
     *
     * @param context context
     * @param attrs   AttributeSet
     */
    private void parseAttributes(Context context, AttributeSet attrs) {
        // Reads the RobotoTextView styleable, so both views take the same attribute. Without it
        // the style is 0, Roboto Thin.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView);
        int typeface = typedArray.getInt(0, ROBOTO_THIN);
        // The attribute is copied out before recycle, because the TypedArray cannot be read once
        // recycled.
        typedArray.recycle();

        setTypeface(obtainTypeface(context, typeface));
    }
}
