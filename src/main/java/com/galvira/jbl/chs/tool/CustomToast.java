/*
 * Builds a long toast whose view is a TextView made in code. The setters only store text, colour,
 * padding, background flag and icon, and each returns the builder so calls can chain.
 * show(Context) reads all of them at once to build and show the view. The builder keeps its
 * settings afterwards, so it can be shown again with the same look.
 */
package com.galvira.jbl.chs.tool;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.galvira.jbl.R;

/** a toast with its own text view: padding in dp, a text colour resource and an optional icon */
public class CustomToast {

    public static class Builder {
        /**
         * Empty by default, so a toast built without setText shows no text.
         */
        private String text = "";
        private boolean setBg;
        private int paddingWidth, paddingHeight;
        private int resourceId = -1;
        /**
         * A colour resource id, not a colour value: show resolves it with getColor.
         */
        private int textColor = R.color.black;

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setSetBg(boolean setBg) {
            this.setBg = setBg;
            return this;
        }

        public Builder setPaddingWidth(int paddingWidth) {
            this.paddingWidth = paddingWidth;
            return this;
        }

        public Builder setPaddingHeight(int paddingHeight) {
            this.paddingHeight = paddingHeight;
            return this;
        }

        /** a drawable left of the text, -1 for none */
        public Builder setResourceId(int resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public void show(Context context) {
            // Padding is given in dp and cast down to whole pixels; for example, 10 dp at density
            // 2.75 is 27.5, which becomes 27 px.
            float density = context.getResources().getDisplayMetrics().density;
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(context.getResources().getColor(textColor, null));
            view.setPadding((int) (paddingWidth * density), (int) (paddingHeight * density),
                    (int) (paddingWidth * density), (int) (paddingHeight * density));
            if (setBg) {
                view.setBackgroundResource(R.color.gray);
            }
            if (resourceId != -1) {
                view.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);
            }
            Toast toast = new Toast(context);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
