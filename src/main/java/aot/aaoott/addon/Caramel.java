/*
 * Splash screen: shows the loading text with one to three dots, cycling every half second for
 * three seconds. It then opens Boating and finishes itself, so Back does not return here.
 */
package aot.aaoott.addon;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import aot.aaoott.addon.util.RoundedTextView;

public class Caramel extends AppCompatActivity {

    RoundedTextView loadingText;

    int timerIndex = 0;
    String loadingString;
    CountDownTimer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tn7_activity_main);
        loadingString = getResources().getString(R.string.loading);
        loadingText = findViewById(R.id.tn7_tv);
        timer = new CountDownTimer(3000, 500){

            @Override
            public void onTick(long millisUntilFinished) {
                SpannableString span = new SpannableString(loadingString);
                ForegroundColorSpan hidden = new ForegroundColorSpan(getResources().getColor(R.color.transparent));
                // timerIndex % 3 picks 1, 2 or 3 dots on each side of the word. The left dots are
                // painted transparent, so only the right ones show while the padding on both sides
                // stays equal. Example: on tick 4, 4 % 3 = 1 gives "..<loading>.." with the first
                // two characters hidden.
                switch (timerIndex % 3){
                    case 0:
                        span = new SpannableString("."+loadingString+".");
                        span.setSpan(hidden, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case 1:
                        span = new SpannableString(".."+loadingString+"..");
                        span.setSpan(hidden, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case 2:
                        span = new SpannableString("..."+loadingString+"...");
                        span.setSpan(hidden, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                }
                loadingText.setText(span);
                timerIndex++;
            }

            @Override
            public void onFinish() {
                // Restores the plain string before leaving.
                loadingText.setText(loadingString);
                startActivity(new Intent(Caramel.this, Boating.class));
                // Finishing right after startActivity takes the splash off the back stack.
                finish();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Back before the three seconds end destroys the splash; its timer stops with it, so
        // Boating is not opened.
        timer.cancel();
        super.onDestroy();
    }
}
