/*
 * Starts MainActivity and prints its title, then the rows of the account card and of the forum
 * card, each card's rows joined into one indented block.
 */
package com.wellaren;

import com.videos.musicales.de.tom.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;

/**
 * The start command's launcher: the forum stand-in and MainActivity under Robolectric, printing
 * what the account screen shows.
 */
public class Launcher extends AppTestBase {

    @Test
    public void start() {
        MainActivity main = startMain();
        System.out.println("\n[" + main.getTitle() + "]");
        for (int card : new int[]{R.id.card_account, R.id.card_forum}) {
            System.out.println(String.join("\n  ", rows(main, card)));
        }
    }
}
