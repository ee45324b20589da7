/*
 * Builds confirm dialogs. The Builder collects a message and up to two button texts, read from
 * string resources, together with their listeners. build, create and show each make a new
 * CustomDialog from those values, and show also displays it. The builder never passes a title, so
 * these dialogs have none, and ConfirmDialogBuilder adds nothing to Builder.
 */
package com.Belnolia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirm dialog: an optional title, a message and a positive and a negative button. A button
 * closes the dialog after its listener ran; a null listener only closes it.
 */
public class CustomDialog extends AlertDialog {

    /**
     * A null title leaves the title unset. A null button text leaves that button out even when a
     * listener was given, so a listener without a text is never attached.
     */
    protected CustomDialog(Context context, CharSequence title, CharSequence message,
                           CharSequence positiveText, DialogInterface.OnClickListener positiveListener,
                           CharSequence negativeText, DialogInterface.OnClickListener negativeListener) {
        super(context);
        if (title != null) {
            setTitle(title);
        }
        setMessage(message);
        if (positiveText != null) {
            setButton(BUTTON_POSITIVE, positiveText, positiveListener);
        }
        if (negativeText != null) {
            setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
        }
    }

    public static class Builder {
        /**
         * Used to resolve the button texts and as the context of each dialog built.
         */
        protected Context context;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * A second call replaces the earlier text and listener. textId must name a string
         * resource, since getText throws otherwise.
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveText = context.getText(textId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getText(textId);
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog build() {
            return new CustomDialog(context, null, message, positiveText, positiveListener,
                    negativeText, negativeListener);
        }

        /**
         * Each call builds a fresh dialog from the current values, so one builder can make several
         * dialogs that share the same listeners.
         */
        public CustomDialog create() {
            return build();
        }

        /**
         * The shown dialog is returned so that the caller can dismiss it later.
         */
        public CustomDialog show() {
            CustomDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }

    /**
     * The same builder under the name that the confirm callers use.
     */
    public static class ConfirmDialogBuilder extends Builder {

        public ConfirmDialogBuilder(Context context) {
            super(context);
        }
    }
}
