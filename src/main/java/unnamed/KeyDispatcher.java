/*
 * Turns key codes into music actions and picks a music track. Code -7 goes back to the previous
 * scene and clears the music. The centre codes switch music on and off. The directional codes do
 * nothing. Turning music on calls selectTrack, which chooses a track first by scene id and then by
 * the current map id.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import main.GameCanvas;

public final class KeyDispatcher {

	public static void dispatchKey(int keyCode) {
		switch (keyCode) {
		case -7:
			GameCanvas.setScene(GameCanvas.previousScene);
			GameCanvas.instance.clearMusic();
			break;
		case -6:
			return;
		case -5:
		case Canvas.KEY_NUM5:
			// A volume above zero means music is on, so this press mutes it. A volume of zero
			// means selectTrack must load a track, and reset the volume, before play starts it.
			if (GameData.musicVolume > 0) {
				GameData.musicVolume = 0;
				GameCanvas.instance.music.stop();
			} else {
				selectTrack(GameCanvas.previousScene);
				GameCanvas.instance.music.play();
			}
			break;
		case -4:
		case Canvas.KEY_NUM6:
			return;
		case -3:
		case Canvas.KEY_NUM4:
			return;
		case -2:
		case Canvas.KEY_NUM8:
			return;
		case -1:
		case Canvas.KEY_NUM2:
			return;
		default:
			break;
		}
	}

	public static void selectTrack(int sceneID) {
		// The volume is set to 66 before any track is loaded, on every path, so a later toggle
		// sees music as on.
		GameData.musicVolume = 66;
		switch (sceneID) {
		case 0:
		case 1:
		case 4:
		case 5:
		case 6:
			GameCanvas.instance.music.load("menu");
			return;
		case 7:
			GameCanvas.instance.music.load("3");
			return;
		default:
			break;
		}
		// The map id is only checked for scenes not listed above. For example, scene 2 on map 46
		// loads "boss2". Any map not listed, such as 6, falls through to "1".
		switch (MapRenderer.mapId) {
		case 1:
		case 2:
		case 4:
		case 21:
		case 22:
		case 23:
			GameCanvas.instance.music.load("1");
			return;
		case 3:
		case 15:
		case 34:
		case 38:
		case 41:
			GameCanvas.instance.music.load("boss");
			return;
		case 46:
		case 47:
			GameCanvas.instance.music.load("boss2");
			return;
		case 5:
		case 16:
		case 27:
		case 32:
		case 43:
			GameCanvas.instance.music.load("5");
			return;
		case 11:
		case 12:
		case 13:
		case 14:
			GameCanvas.instance.music.load("2");
			return;
		case 24:
		case 25:
		case 26:
		case 28:
		case 29:
		case 30:
		case 31:
		case 33:
		case 35:
		case 36:
		case 37:
		case 39:
			GameCanvas.instance.music.load("3");
			return;
		case 40:
		case 42:
		case 44:
		case 45:
			GameCanvas.instance.music.load("4");
			return;
		default:
			GameCanvas.instance.music.load("1");
			return;
		}
	}
}
