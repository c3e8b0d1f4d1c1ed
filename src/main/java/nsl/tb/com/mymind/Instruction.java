/*
 * Shows the instructions screen, whose one button opens MainActivity and closes this screen.
 */
package nsl.tb.com.mymind;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Shows how to play once after login, then goes on to MainActivity.
 */
public class Instruction extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing takes this screen off the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}
