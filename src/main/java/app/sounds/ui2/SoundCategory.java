/*
 * Plain holder pairing a section title with its sounds; the sound list starts empty rather than
 * null.
 */
package app.sounds.ui2;

import com.galrifen.mastivideo.SoundLists.Sounds_GetSet;

import java.util.ArrayList;

/**
 * One titled section of sounds, shown as one row of CategoryAdapter.
 */
public class SoundCategory {

    public String title;
    public ArrayList<Sounds_GetSet> sounds = new ArrayList<>();

}
