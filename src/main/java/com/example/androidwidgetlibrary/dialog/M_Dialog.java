/*
 * Wraps a styled Dialog around the pub_dialog layout and exposes setters that fill its title,
 * message, extra content area and two buttons through an AQuery bound to that layout. The message,
 * content area and buttons are each made visible by their setter, so callers configure only the
 * parts they want and then call show(). Button callbacks receive the dialog and the clicked view,
 * and the dialog is not dismissed for them: each callback decides whether to dismiss.
 */
package com.example.androidwidgetlibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.R;

/**
 * 通用的dialog
 */
public class M_Dialog extends Dialog {
    /**
     * Bound to contentView, so each id lookup below resolves inside the inflated layout rather
     * than the window.
     */
    AQuery aq;
    View contentView;

    public M_Dialog(Context context) {
        super(context, R.style.M_dialog);
        // Inflated with a null parent because setContentView below attaches it to the dialog
        // window.
        contentView = LayoutInflater.from(context).inflate(R.layout.pub_dialog, null);
        aq = new AQuery(contentView);
        setContentView(contentView);
    }


    public void setMessage(String str) {
        aq.id(R.id.pub_dialog_message).visibility(View.VISIBLE);
        aq.id(R.id.pub_dialog_message).text(str);
    }

    public void setMessage(int msg) {
        aq.id(R.id.pub_dialog_message).visibility(View.VISIBLE);
        aq.id(R.id.pub_dialog_message).text(msg);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the layout's own title view instead of the window title that Dialog.setTitle
        // would set.
        aq.id(R.id.pub_dialog_title).text(title);
    }

    @Override
    public void setTitle(int resId) {
        aq.id(R.id.pub_dialog_title).text(resId);
    }

    public void setMContentView(View view) {
        // Each call appends another child to the container; views added earlier stay in place.
        aq.id(R.id.pub_dialog_contentview).visibility(View.VISIBLE);
        LinearLayout contentview = (LinearLayout) aq.id(R.id.pub_dialog_contentview).getView();
        contentview.addView(view);
    }


    public void setOK(String str, final M_DialogClick click) {
        aq.id(R.id.pub_dialog_ok).visibility(View.VISIBLE);
        aq.id(R.id.pub_dialog_ok).text(str);
        // The anonymous listener passes this dialog to the caller's callback, so the callback can
        // dismiss it.
        aq.id(R.id.pub_dialog_ok).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.click(M_Dialog.this, v);
            }
        });
    }


    public void setOK(int str, final M_DialogClick click) {
        aq.id(R.id.pub_dialog_ok).visibility(View.VISIBLE);
        aq.id(R.id.pub_dialog_ok).text(str);
        aq.id(R.id.pub_dialog_ok).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.click(M_Dialog.this, v);
            }
        });
    }

    public void setCancel(String str, final M_DialogClick click) {
        // Also makes the spacer view next to the cancel button visible along with the button
        // itself.
        aq.id(R.id.pub_dialog_cancel_magin).visibility(View.VISIBLE);
        aq.id(R.id.pub_dialog_cancel).visibility(View.VISIBLE);
        aq.id(R.id.pub_dialog_cancel).text(str);
        aq.id(R.id.pub_dialog_cancel).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.click(M_Dialog.this, v);
            }
        });
    }

    public void setCancel(int str, final M_DialogClick click) {
        aq.id(R.id.pub_dialog_cancel_magin).visibility(View.VISIBLE);
        aq.id(R.id.pub_dialog_cancel).visibility(View.VISIBLE);
        aq.id(R.id.pub_dialog_cancel).text(str);
        aq.id(R.id.pub_dialog_cancel).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.click(M_Dialog.this, v);
            }
        });
    }

    public static interface M_DialogClick {
        public void click(Dialog dialog, View view);
    }
}
