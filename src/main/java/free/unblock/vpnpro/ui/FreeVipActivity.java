/*
 * Drives an animated digit ticker: each click on getvip shows a new random three-character number.
 */
package free.unblock.vpnpro.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import free.unblock.vpnpro.R;

import java.util.Random;

public class FreeVipActivity extends AppCompatActivity implements View.OnClickListener{
    private TickerView ticker;
    @Override
    public void onClick(View v) {
        Random rnd = new Random();
        // nextInt(200) gives 0 to 199. %191 keeps 0 to 190 and maps 191 to 199 onto 0 to 8, and
        // +10 gives 10 to 200. Example: 195 becomes 4, then 14.
        int num = rnd.nextInt(200)%191+10;
        String val = String.valueOf(num);
        // pad two-digit values to three digits
        if(num < 100){
            // Example: 14 becomes "014". Values from 100 to 200 already have three digits.
            val = "0"+val;
        }
        ticker.setText(val);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_vip);

        ticker = (TickerView) findViewById(R.id.tickerView);
        // The digit list lets the ticker roll through numerals, and each change animates for 3500
        // ms.
        ticker.setCharacterLists(TickerUtils.provideNumberList());
        ticker.setAnimationDuration(3500L);
        findViewById(R.id.getvip).setOnClickListener(this);
    }

}
