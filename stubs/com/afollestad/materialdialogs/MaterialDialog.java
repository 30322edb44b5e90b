// Stand-in for material-dialogs 0.9.x (com.afollestad.materialdialogs), written from the callers in this project.
// The dialog is a plain android AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A button press runs its callback and then closes the dialog, as does choosing an item.
 */
public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    private EditText mInput;

    private MaterialDialog(Builder builder) {
        super(builder.context);
        setTitle(builder.title);
        if (builder.content != null) {
            setMessage(builder.content);
        }
        setCancelable(builder.cancelable);
        setOnCancelListener(builder.cancelListener);
        if (builder.backgroundColorRes != 0) {
            getWindow().setBackgroundDrawable(
                    new ColorDrawable(ContextCompat.getColor(builder.context, builder.backgroundColorRes)));
        }

        if (builder.items != null) {
            setView(createList(builder));
        } else if (builder.inputCallback != null) {
            mInput = new EditText(builder.context);
            if (builder.inputHint != 0) {
                mInput.setHint(builder.inputHint);
            }
            if (builder.inputPrefill != 0) {
                mInput.setText(builder.inputPrefill);
            }
            setView(mInput);
        } else if (builder.customView != null) {
            if (builder.wrapInScrollView) {
                ScrollView scrollView = new ScrollView(builder.context);
                scrollView.addView(builder.customView);
                setView(scrollView);
            } else {
                setView(builder.customView);
            }
        }

        CharSequence positiveText = builder.positiveText;
        if (positiveText == null && builder.inputCallback != null) {
            positiveText = builder.context.getText(android.R.string.ok);
        }
        addButton(BUTTON_POSITIVE, positiveText, DialogAction.POSITIVE, builder.onPositive, builder.inputCallback);
        addButton(BUTTON_NEGATIVE, builder.negativeText, DialogAction.NEGATIVE, builder.onNegative, null);
        addButton(BUTTON_NEUTRAL, builder.neutralText, DialogAction.NEUTRAL, builder.onNeutral, null);
    }

    private ListView createList(Builder builder) {
        ListView listView = new ListView(builder.context);
        listView.setAdapter(new ArrayAdapter<>(builder.context, android.R.layout.simple_list_item_1, builder.items));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (builder.listCallback != null) {
                builder.listCallback.onSelection(this, view, position, builder.items.get(position));
            }
            dismiss();
        });
        return listView;
    }

    private void addButton(int which, CharSequence text, DialogAction action,
                           SingleButtonCallback callback, InputCallback inputCallback) {
        if (text == null) {
            return;
        }
        setButton(which, text, (dialog, button) -> {
            if (inputCallback != null) {
                inputCallback.onInput(this, mInput.getText());
            }
            if (callback != null) {
                callback.onClick(this, action);
            }
        });
    }

    public void setContent(CharSequence content) {
        setMessage(content);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;
        private SingleButtonCallback onNeutral;
        private boolean cancelable = true;
        private DialogInterface.OnCancelListener cancelListener;
        private int backgroundColorRes;
        private View customView;
        private boolean wrapInScrollView;
        private List<CharSequence> items;
        private ListCallback listCallback;
        private int inputHint;
        private int inputPrefill;
        private InputCallback inputCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder neutralText(CharSequence text) {
            this.neutralText = text;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            this.onNeutral = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder cancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /**
         * Buttons are laid out by the platform dialog, so the gravity is not applied.
         */
        public Builder btnStackedGravity(GravityEnum gravity) {
            return this;
        }

        public Builder backgroundColorRes(int colorRes) {
            this.backgroundColorRes = colorRes;
            return this;
        }

        /**
         * Unlike material-dialogs, which throws IllegalStateException when customView is called
         * after content, items or input are set, this stub takes the view anyway. The constructor
         * then uses only the first of items, input and custom view, and content stays as the
         * message.
         */
        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder items(int arrayRes) {
            return items(Arrays.asList(context.getResources().getTextArray(arrayRes)));
        }

        public Builder items(Collection<?> collection) {
            this.items = new ArrayList<>();
            for (Object item : collection) {
                this.items.add(item.toString());
            }
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        /**
         * The positive button (OK unless positiveText is set) hands the typed text to the callback.
         */
        public Builder input(int hintRes, int prefillRes, InputCallback callback) {
            this.inputHint = hintRes;
            this.inputPrefill = prefillRes;
            this.inputCallback = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
