/*
 * Centered dialog that shows an icon and a title, built through a fluent Builder. The builder
 * collects the context, icon resource and title. build() hands the builder to the private
 * constructor, which copies those values into the dialog. onCreate then inflates the layout and
 * fills in its views.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseDialog;

public class IconTitleDialog extends BaseDialog {
    private int iconResId;
    private String title;
    private Context context;

    /**
     * Values are copied as they are, so any builder field left unset arrives here as 0 or null.
     */
    private IconTitleDialog(Builder builder) {
        super(builder.context);
        this.iconResId = builder.iconResId;
        this.title = builder.title;
        this.context = builder.context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById lookups, or they would find no views.
        setContentView(R.layout.dialog_center);
        ((ImageView) findViewById(R.id.image_icon)).setImageResource(iconResId);
        ((TextView) findViewById(com.facebook.R.id.title)).setText(title);
    }

    public static final class Builder {
        private int iconResId;
        private String title;
        private Context context;

        public Builder setIconResId(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Nothing is validated, so setContext should be called first, because the dialog's super
         * constructor receives that context.
         */
        public IconTitleDialog build() {
            return new IconTitleDialog(this);
        }

    }
}
