/*
 * Opens the comment editor layout and gives its text field focus on creation; nothing else happens
 * here.
 */
package com.meldavel.drarero.live.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.meldavel.drarero.live.R;

public class Activity_CommentEdit extends FragmentActivity {
	private EditText commentEditText;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_comment_editor);
		commentEditText = (EditText) findViewById(R.id.ed_comment);
		// Focus in touch mode must be allowed, or requestFocus does nothing on a touch screen.
		commentEditText.setFocusable(true);
		commentEditText.setFocusableInTouchMode(true);
		commentEditText.requestFocus();
	}

}
