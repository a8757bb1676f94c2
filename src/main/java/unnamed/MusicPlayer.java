/*
 * Plays one MIDI resource through the MIDP media Manager. GameData.musicVolume gates load and play
 * and sets the level through a VolumeControl cached in GameData. Failures are caught and only
 * logged.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    private InputStream stream;
    public Player player;

    public final void load( String name ) {
        try {
            // With a volume of 0 or less nothing is loaded, and player keeps whatever value it had
            // before.
            if( GameData.musicVolume <= 0 ) return;
            this.stream = this.getClass().getResourceAsStream( "/music/" + name + ".mid" );
            this.player = Manager.createPlayer( this.stream, "audio/midi" );
            this.player.prefetch();
            // Every track except logo loops without end; -1 is the media API's endless loop count.
            if( !name.equals( "logo" )) {
                this.player.setLoopCount( -1 );
            }
            this.applyVolume();
        }
        catch( Exception e ) {
            System.out.println( "loadMusic Err!" );
        }
    }

    public final void applyVolume() {
        // The control is fetched from the first player only and then reused; close clears it so
        // that the next load fetches it again.
        if( GameData.volumeControl == null && this.player != null ) {
            GameData.volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
        }
        if( GameData.volumeControl != null ) {
            GameData.volumeControl.setLevel(GameData.musicVolume);
        }
    }

    public final void play() {
        try {
            if( GameData.musicVolume <= 0  || this.player == null ) return;
            this.player.start();
        }
        catch( Exception e ) {
            System.out.println( "playMusic Err!" );
        }
    }

    public final void stop() {
        try {
            if( this.player == null ) return;
            // 400 is Player.STARTED, so only a running player is stopped.
            if( this.player.getState() != 400 ) return;
            this.player.stop();
        }
        catch( Exception e ) {
            System.out.println( "stopMusic Err!" );
        }
    }

    public final void close() {
        try {
            if( this.player == null ) return;
            this.player.stop();
            this.player.close();
            this.player = null;
            GameData.volumeControl = null;
        }
        catch( Exception e ) {
            System.out.println( "closeMusic Err!" );
        }
    }

}
