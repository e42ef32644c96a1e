/*
 * Stand-in for the phone maker's sound API (com.samsung.util.AudioClip), which no registry
 * serves. It stands for the phone's player: the named resource must exist; a MIDI clip (type 3)
 * plays through javax.sound.midi where this machine has a synthesizer, and otherwise the clip
 * only keeps whether it plays.
 */
package com.samsung.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;

public class AudioClip {

    private final int type;
    private final byte[] data;
    private Sequencer sequencer;
    private boolean playing;

    public AudioClip(int type, String name) {
        this.type = type;
        try {
            InputStream in = AudioClip.class.getResourceAsStream(name);
            if (in == null) {
                throw new IllegalArgumentException("no such clip: " + name);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            data = out.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read clip: " + name);
        }
    }

    /** Plays the clip, repeating it loop more times; volume is left to the machine's mixer. */
    public void play(int loop, int volume) {
        playing = true;
        if (type != 3) {
            return;
        }
        try {
            sequencer = MidiSystem.getSequencer();
            sequencer.open();
            sequencer.setSequence(new ByteArrayInputStream(data));
            sequencer.setLoopCount(loop);
            sequencer.start();
        } catch (Exception e) {
            // no synthesizer here: the clip only keeps whether it plays
            sequencer = null;
        }
    }

    public void stop() {
        playing = false;
        if (sequencer != null) {
            sequencer.stop();
            sequencer.close();
            sequencer = null;
        }
    }
}
