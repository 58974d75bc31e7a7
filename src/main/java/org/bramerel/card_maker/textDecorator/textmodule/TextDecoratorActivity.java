/*
 * Lets the user type or change an item's text and hands it back to the caller. onCreate fills the
 * field from the textKey extra and puts the cursor after it. Done rebuilds the result from a copy
 * of every incoming extra, and Cancel finishes with RESULT_CANCELED and no data.
 */
package org.bramerel.card_maker.textDecorator.textmodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import org.bramerel.card_maker.utils.AppConstants;
import org.bramerel.frames.R;

/**
 * The text editor: the user types the text of a new text item (an empty Bundle comes in) or of
 * the one being edited (its style comes in under the AppConstants text keys). Done returns
 * RESULT_OK with the incoming values unchanged and the typed text under textKey; an empty text
 * is refused.
 */
public class TextDecoratorActivity extends AppCompatActivity {

    private EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_decorator);
        textInput = (EditText) findViewById(R.id.text_decorator_et);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            textInput.setText(extras.getString(AppConstants.textKey, ""));
            // Puts the cursor at the end, so typing continues the existing text.
            textInput.setSelection(textInput.getText().length());
        }
        findViewById(R.id.text_decorator_done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnText();
            }
        });
        findViewById(R.id.text_decorator_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void returnText() {
        String text = textInput.getText().toString();
        // The check uses trimmed text, so input such as "  " shows an error and keeps the screen
        // open; the untrimmed text is what gets returned.
        if (text.trim().length() == 0) {
            textInput.setError("Please enter some text");
            textInput.requestFocus();
            return;
        }
        Bundle extras = getIntent().getExtras();
        // Copying the incoming extras keeps the style keys, so the caller gets back everything it
        // sent, with textKey overwritten.
        Bundle result = extras != null ? new Bundle(extras) : new Bundle();
        result.putString(AppConstants.textKey, text);
        Intent data = new Intent();
        data.putExtras(result);
        setResult(RESULT_OK, data);
        finish();
    }
}
