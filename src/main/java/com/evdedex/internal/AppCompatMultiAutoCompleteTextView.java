/*
 * A multi-token autocomplete text field that adds tint support for its background and compound
 * drawables and loads its drop-down background through the compat resource loader. The constructor
 * wraps the context with TintContextWrapper and reads the popupBackground attribute for the
 * drop-down. It then creates the background and text helpers and loads their attributes from the
 * same style. Afterwards, background changes and drawable-state changes go to the background
 * helper. Text appearance and state changes go to the text helper, and every input connection
 * passes through InputConnectionHelper.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.MultiAutoCompleteTextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintContextWrapper;
import androidx.core.view.TintableBackgroundView;

public final class AppCompatMultiAutoCompleteTextView extends MultiAutoCompleteTextView
        implements TintableBackgroundView {
    /**
     * Only one attribute is read, so index 0 in the constructor refers to popupBackground.
     */
    private static final int[] TINT_ATTRS = {android.R.attr.popupBackground};

    /**
     * Stays null while the superclass constructor runs, which is why every override checks it
     * before use.
     */
    private final BackgroundTintHelper backgroundHelper;
    private final TextHelper textHelper;

    public AppCompatMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.autoCompleteTextViewStyle);
    }

    /**
     * The public constructor fixes defStyleAttr to the autocomplete style, so the XML attributes
     * and theme defaults resolve against that style.
     */
    private AppCompatMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(TintContextWrapper.wrap(context), attrs, defStyleAttr);
        // Reads from getContext() rather than the given context, so drawables resolve through the
        // tint-wrapped context.
        StyledAttributes attr = StyledAttributes.obtainStyledAttributes(
                getContext(), attrs, TINT_ATTRS, defStyleAttr, 0);
        if (attr.hasValue(0)) {
            setDropDownBackgroundDrawable(attr.getDrawable(0));
        }
        // The typed array is recycled before the helpers run, and each helper reads its own
        // attributes again.
        attr.typedArray.recycle();

        this.backgroundHelper = new BackgroundTintHelper(this);
        this.backgroundHelper.loadFromAttributes(attrs, defStyleAttr);

        this.textHelper = new TextHelper(this);
        this.textHelper.loadFromAttributes(attrs, defStyleAttr);
        // Tints are applied once here because drawableStateChanged may already have run during
        // super construction, when textHelper was still null.
        this.textHelper.applyCompoundDrawablesTints();
    }

    @Override
    public final void setDropDownBackgroundResource(int id) {
        // Resolving through AppCompatResources lets the drop-down accept compat-loaded drawables
        // such as vector resources, which the platform resource call would not.
        setDropDownBackgroundDrawable(AppCompatResources.getDrawable(getContext(), id));
    }

    @Override
    public final void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        // The superclass constructor can call these setters before the helpers are assigned, so a
        // null helper is skipped.
        if (this.backgroundHelper != null) {
            this.backgroundHelper.onSetBackgroundResource(resId);
        }
    }

    @Override
    public final void setBackgroundDrawable(Drawable bg) {
        super.setBackgroundDrawable(bg);
        if (this.backgroundHelper != null) {
            this.backgroundHelper.applySupportBackgroundTint();
        }
    }

    @Override
    public final void setSupportBackgroundTintList(ColorStateList tint) {
        if (this.backgroundHelper != null) {
            this.backgroundHelper.setSupportBackgroundTintList(tint);
        }
    }

    @Override
    public final ColorStateList getSupportBackgroundTintList() {
        return this.backgroundHelper != null ? this.backgroundHelper.getSupportBackgroundTintList()
                : null;
    }

    @Override
    public final void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
        if (this.backgroundHelper != null) {
            this.backgroundHelper.setSupportBackgroundTintMode(tintMode);
        }
    }

    @Override
    public final PorterDuff.Mode getSupportBackgroundTintMode() {
        return this.backgroundHelper != null ? this.backgroundHelper.getSupportBackgroundTintMode()
                : null;
    }

    @Override
    protected final void drawableStateChanged() {
        super.drawableStateChanged();
        if (this.backgroundHelper != null) {
            this.backgroundHelper.onDrawableStateChanged();
        }
        if (this.textHelper != null) {
            this.textHelper.applyCompoundDrawablesTints();
        }
    }

    @Override
    public final void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (this.textHelper != null) {
            this.textHelper.onSetTextAppearance(context, resId);
        }
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The platform connection is created first, then handed to the helper with the filled-in
        // EditorInfo for wrapping or adjustment.
        return InputConnectionHelper.createInputConnection(
                super.onCreateInputConnection(outAttrs), outAttrs, this);
    }
}
