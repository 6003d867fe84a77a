/*
 * Runs a single-screen egg counter where every tap on the egg adds one step, 1000 steps show as
 * one km, and the egg hatches once its stored length is reached. Progress and egg length live in
 * the private preferences file "POGO_EGG_SAVE_FILE" under "egg_progress" and "egg_length", both in
 * steps, so state survives restarts. onCreate loads that state through setVars; eggClicked then
 * counts, saves and hatches, and both paths redraw the status bar through formatFirst and
 * formatDistance. A hatch calls evolve, resetProgress and setDistance in that order and leaves the
 * evolved flag set, so the next tap only restores the egg image.
 */
package com.qualeto.pokmongoeggs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class MainActivity extends ActionBarActivity {
    CountDownTimer waitTimer;

    //x = steps taken, y = steps within the current km, z = whole km walked, n = egg length in km
    public int x = 0;
    public int y = 0;
    public int z = 0;
    public int n = 0;

    //distance[0] = 2, distance[1] = 5, distance[2] = 10
    int distance[] = {2000, 5000, 10000};

    /**
     * Window in milliseconds within which a second back press closes the activity.
     */
    private static final int PERIOD = 2000;
    /**
     * Time of the last back press that only showed the toast; it starts at 0, so the first press
     * never finishes the activity.
     */
    private long lastPressedTime;



    /**
     * Only ACTION_DOWN of the back key is consumed; every other key returns false without reaching
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    handled = true;
                    // A second press counts when its down time is under 2000 ms after the stored
                    // press, e.g. presses at 5000 ms and 6500 ms close the activity.
                    if (event.getDownTime() - lastPressedTime < PERIOD) {
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Press back again to leave", Toast.LENGTH_SHORT).show();
                        lastPressedTime = event.getEventTime();
                    }
                    break;
            }
        }
        return handled;
    }

    /*
    below is the conscious eggs array of messages
     */
    String[] messages = {"I don't hatch your eggs.",
            "I'm not official.",
            "Don't expect fancy animations.",
            "Why do you keep tapping me?",
            "I hope you chose the right team.",
            "Don't hatch me too early.",
            "I don't like this.",
            "*Tap tap tap*",
            "Is there anybody out there?",
            "Hi.",
            "Pls.",
            "STOP TAPPING",
            "Gotta catch 'em all!",
            "Tweet me @talking_yolk",
            "Oh?",
            "You will never hatch me",
            "What was your first pokémon?",
            "*Tapping intensifies*",
            "Go to /r/pokemongo/",
            "Don't waste your time here.",
            "THERE IS A MEW OUTSIDE",
            "You could be catching pokémon right now.",
            "Egg is conscious.",
            "Don't eat me.",
            "I'm not an exeggcute!",
            "Pika pika?",
            "Go outside!",
            "Get off your couch!",
            "Thank you for downloading.",
            "No ads here."};

    /**
     * Each name array is indexed in step with the drawable array of the same egg length, because
     * evolve draws one index from the image array and uses it for both.
     */
    String[] pokeName2 = {"Bulbasaur", "Charmander", "Squirtle", "Caterpie",
                "Weedle", "Pidgey", "Rattata", "Spearow",
                "Pikachu", "Clefairy", "Jigglypuff", "Zubat", "Geodude", "Magikarp"};

    String[] pokeName5 = {"Ekans", "Sandshrew", "Nidoran♀", "Nidoran♂", "Vulpix", "Oddish",
                "Paras", "Venonat", "Diglett", "Meowth",
                "Psyduck", "Mankey", "Growlithe", "Poliwag", "Abra", "Machop", "Bellsprout",
                "Tentacool", "Ponyta", "Slowpoke", "Magnemite",
                "Farfetch’d", "Doduo", "Seel", "Grimer", "Shellder", "Gastly", "Drowzee", "Krabby",
                "Voltorb", "Exeggcute", "Cubone", "Lickitung", "Koffing", "Rhyhorn",
                "Tangela", "Kangaskhan", "Horsea", "Goldeen", "Staryu", "Mr. Mime",
                "Tauros", "Porygon"};

    String[] pokeName10 = {"Onix", "Hitmonlee", "Hitmonchan", "Chansey", "Scyther", "Jynx",
                "Electabuzz", "Magmar", "Pinsir", "Lapras", "Eevee", "Omanyte", "Kabuto",
                "Aerodactyl", "Snorlax", "Dratini"};

    /*
    Below is a list of pokémon images per hatch length
     */
    //2km eggs
    int[]  pokemonArray2 =  {R.drawable.bulbasaur, R.drawable.charmander, R.drawable.squirtle,
                        R.drawable.caterpie, R.drawable.weedle, R.drawable.pidgey, R.drawable.rattata,
                        R.drawable.spearow, R.drawable.pikachu, R.drawable.clefairy,
                        R.drawable.jigglypuff, R.drawable.zubat, R.drawable.geodude, R.drawable.magikarp};

    //5km eggs
    int[]  pokemonArray5=   {R.drawable.ekans, R.drawable.sandshrew, R.drawable.nidoranf,
                        R.drawable.nidoranm, R.drawable.vulpix, R.drawable.oddish, R.drawable.paras,
                        R.drawable.venonat, R.drawable.diglett, R.drawable.meowth, R.drawable.psyduck,
                        R.drawable.mankey, R.drawable.growlithe, R.drawable.poliwag, R.drawable.abra,
                        R.drawable.machop, R.drawable.bellsprout, R.drawable.tentacool, R.drawable.ponyta,
                        R.drawable.slowpoke, R.drawable.magnemite, R.drawable.farfetchd, R.drawable.doduo,
                        R.drawable.seel, R.drawable.grimer, R.drawable.shellder, R.drawable.gastly,
                        R.drawable.drowzee, R.drawable.krabby, R.drawable.voltorb, R.drawable.exeggcute,
                        R.drawable.cubone, R.drawable.lickitung, R.drawable.koffing, R.drawable.rhyhorn,
                        R.drawable.tangela, R.drawable.kangaskhan, R.drawable.horsea, R.drawable.goldeen,
                        R.drawable.staryu, R.drawable.mrmime, R.drawable.tauros, R.drawable.porygon};

    //10km eggs
    int[]  pokemonArray10 = {R.drawable.onix, R.drawable.hitmonlee, R.drawable.hitmonchan,
                        R.drawable.chansey, R.drawable.scyther, R.drawable.jynx, R.drawable.electabuzz,
                        R.drawable.magmar, R.drawable.pinsir, R.drawable.lapras, R.drawable.eevee,
                        R.drawable.omanyte, R.drawable.kabuto, R.drawable.aerodactyl, R.drawable.snorlax,
                        R.drawable.dratini};

    /**
     * Set by evolve so the next tap only swaps the hatched picture back to the egg instead of
     * counting a step.
     */
    boolean evolved = false;

    /*
    Ignore the default back action; leaving is handled in onKeyDown
     */
    @Override
    public void onBackPressed() {
        //Do nothing
    }

    /*
    What to do when the app is created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // setMainScreen inflates the same layout again and then loads the saved state.
        setMainScreen();
    }


    /*
    Set up the main screen (variables and functions)
     */
    public void setMainScreen(){
        setContentView(R.layout.activity_main);
        setVars();
    }


    /*
    Load the saved egg state
     */
    public void setVars(){
        //Obtain the variables
        SharedPreferences save = getSharedPreferences("POGO_EGG_SAVE_FILE", Context.MODE_PRIVATE);
        // When nothing has been saved yet, the defaults give a 2 km egg with no progress.
        int egg_length = save.getInt("egg_length", 2000);
        int egg_progress = save.getInt("egg_progress", 0);

        x = egg_progress;
        // Integer division turns steps into whole km, e.g. 5000 gives 5.
        n = egg_length / 1000;


        //If we just started a new egg, load in a proper one
        if(egg_progress == 0){
            setDistance();
            // Reread after setDistance; apply updates the in-memory preferences at once, so this
            // sees the newly chosen length.
            n = save.getInt("egg_length", 2000)/1000;
        }

        formatFirst();
    }

    /*
    Determine the distance
     */
    public void setDistance(){
        SharedPreferences save = getSharedPreferences("POGO_EGG_SAVE_FILE", Context.MODE_PRIVATE);
        Random randNumber = new Random();
        // Index 0 to 2 picks 2000, 5000 or 10000 steps with equal odds.
        int randomNumber = randNumber.nextInt(3);

        SharedPreferences.Editor editor = save.edit();
        editor.putInt("egg_length", distance[randomNumber]);
        editor.apply();

    }

    /*
    Reset the progress
     */
    public void resetProgress(){
        SharedPreferences save = getSharedPreferences("POGO_EGG_SAVE_FILE", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = save.edit();
        // Only progress is cleared; the egg length is replaced separately by setDistance.
        editor.putInt("egg_progress", 0);
        editor.apply();
    }


    /*
    Evolve!
     */
    public void evolve(){

        Button button_egg = (Button)findViewById(R.id.button_egg);
        TextView text_funny_comment = (TextView)findViewById(R.id.text_funny_comment);

        SharedPreferences save = getSharedPreferences("POGO_EGG_SAVE_FILE", Context.MODE_PRIVATE);
        // Reads the length of the egg being hatched, which is why eggClicked calls this before
        // setDistance picks the next one.
        int egg_length = save.getInt("egg_length", 2000)/1000;

        Random randNumber = new Random();

        if(egg_length == 2){
            int randomNumber = randNumber.nextInt(pokemonArray2.length);
            button_egg.setBackgroundResource(pokemonArray2[randomNumber]);
            text_funny_comment.setText("Congratulations with your " + pokeName2[randomNumber] + "!");

        } else if(egg_length == 5){
            int randomNumber = randNumber.nextInt(pokemonArray5.length);
            button_egg.setBackgroundResource(pokemonArray5[randomNumber]);
            text_funny_comment.setText("Congratulations with your " + pokeName5[randomNumber] + "!");
        } else {
            int randomNumber = randNumber.nextInt(pokemonArray10.length);
            button_egg.setBackgroundResource(pokemonArray10[randomNumber]);
            text_funny_comment.setText("Congratulations with your " + pokeName10[randomNumber] + "!");
        }

        evolved = true;
    }


    /*
    Event handler for when the egg is clicked
     */
    public void eggClicked(View view) {
        // A tap on a hatched picture is not counted as a step and is not saved.
        if(evolved){
            evolved = false;
            Button button_egg = (Button)findViewById(R.id.button_egg);
            button_egg.setBackgroundResource(R.drawable.button_egg);
        } else {

            // x is only the in-memory count here; the saved progress still holds the value from
            // before this tap.
            x++;

            //The funny stuff
            TextView text_funny_comment = (TextView) findViewById(R.id.text_funny_comment);
            // Every tenth tap shows a random message, e.g. taps 10, 20 and 30; all others show
            // "...".
            if (x % 10 == 0) {
                Random randNumber = new Random();
                int randomNumber = randNumber.nextInt(messages.length);
                text_funny_comment.setText(messages[randomNumber]);
            } else {
                text_funny_comment.setText("...");
            }


            //Formatting + EVOLVING
            SharedPreferences save = getSharedPreferences("POGO_EGG_SAVE_FILE", Context.MODE_PRIVATE);
            int egg_length = save.getInt("egg_length", 2000);
            // Progress saved by the previous tap, so the comparison below lags x by one.
            int egg_progress = save.getInt("egg_progress", 0);

            // Hatching fires on the tap after the bar reaches the full length, e.g. for a
            // 2000-step egg the bar shows 2.000 / 2.0 km after tap 2000 and tap 2001 hatches it.
            if(egg_length == egg_progress){
                //Evolve the egg
                evolve();

                //Reset the progress
                resetProgress();

                //Reset the distance
                setDistance();

                // After resetProgress this reads 0, so the hatching tap itself is dropped and the
                // new egg starts empty.
                x = save.getInt("egg_progress", 0);
                n = save.getInt("egg_length", 2000)/1000;

                formatFirst();
            }


            //Save the new egg_progress

            SharedPreferences.Editor editor = save.edit();
            // Saves either the incremented count or, after a hatch, the reset value 0.
            editor.putInt("egg_progress", x);
            editor.apply();

            // Redraws the bar for the saved value; after a hatch this repeats the draw already
            // done inside the hatch branch.
            formatFirst();


        }
    }


    /*
    Formatting
     */
    public void formatFirst(){
        // Splits x into whole km z and the remaining steps y, e.g. x = 2345 gives z = 2 and y =
        // 345.
        if(x < 1000) {
            y = x;
            z = 0;
            formatDistance();
        } else if(x < 2000){
            y = x - 1000;
            z = 1;
            formatDistance();
        } else if(x < 3000){
            y = x - 2000;
            z = 2;
            formatDistance();
        } else if(x < 4000){
            y = x - 3000;
            z = 3;
            formatDistance();
        } else if(x < 5000){
            y = x - 4000;
            z = 4;
            formatDistance();
        } else if(x < 6000){
            y = x - 5000;
            z = 5;
            formatDistance();
        } else if(x < 7000){
            y = x - 6000;
            z = 6;
            formatDistance();
        } else if(x < 8000){
            y = x - 7000;
            z = 7;
            formatDistance();
        } else if(x < 9000){
            y = x - 8000;
            z = 8;
            formatDistance();
        } else if(x < 10000){
            y = x - 9000;
            z = 9;
            formatDistance();
        } else {
            y = 0;
            z = 10;
            formatDistance();
        }
    }

    public void formatDistance(){
        //Get the stat bar
        TextView text_statbar = (TextView) findViewById(R.id.text_statbar);

        // Pads y to three digits after the decimal point, e.g. z = 1, y = 7 and n = 5 give "1.007
        // / 5.0 km", and y = 45 gives "1.045".
        if(y < 10){
            text_statbar.setText(z + ".00" + y + " / " + n + ".0 km");
        } else if(y < 100){
            text_statbar.setText(z + ".0" + y + " / " + n + ".0 km");
        } else {
            text_statbar.setText(z + "." + y + " / " + n + ".0 km");
        }

    }

}
