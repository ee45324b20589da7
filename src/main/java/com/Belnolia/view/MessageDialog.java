/*
 * Builds a single-button dialog on top of CustomDialog, with a builder that collects its values
 * before creating it.
 */
package com.Belnolia.view;

import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with a title and one button that closes it.
 */
public class MessageDialog extends CustomDialog {

    protected MessageDialog(Context context, CharSequence title, CharSequence message,
                            CharSequence buttonText, DialogInterface.OnClickListener listener) {
        // Hands the title, message, button text and listener on, and passes null for the last two
        // arguments.
        super(context, title, message, buttonText, listener, null, null);
    }

    public static class MessageDialogBuilder {
        private Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence buttonText;
        private DialogInterface.OnClickListener listener;

        public MessageDialogBuilder(Context context) {
            this.context = context;
        }

        public MessageDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public MessageDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * The label is read at once from a string resource through the builder's context, so a bad
         * id fails here rather than in create.
         */
        public MessageDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.buttonText = context.getText(textId);
            this.listener = listener;
            return this;
        }

        /**
         * Fields never set reach the dialog as null; each create call builds a new dialog from the
         * builder's current values.
         */
        public MessageDialog create() {
            return new MessageDialog(context, title, message, buttonText, listener);
        }
    }
}
