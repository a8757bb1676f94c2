/*
 * Runs talk tasks per mode. setMode loads the talk table and the saved flag array. checkTouch,
 * onKey and update's idle state each find a task index and open it only if its flag is still 0.
 * update then steps the message box line by line until the chain ends. Flags are indexed mode*100
 * + task index, and a finished task is marked -1 so it is not offered again. setMode must run
 * first, because it creates the view and level that the other methods use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.MyMIDlet;

// 管理对话任务：检测触发、显示对话框，并记录已结束的对话
public final class SceneManager {
	private MissionTalk level;
	private MessageBox view; // 绘制对话管理器
	private int taskIndex;
	private int lineId;
	private int[] talkRow;
	private byte[] lineCodes;
	private String lineText;
	byte mode;
	/**
	 * 0 means idle and polling for a talk, 1 means lines are showing, and 2 is the cool-down after
	 * a talk ends.
	 */
	private byte state;
	private byte waitTicks;
	private int touchX;
	private int touchY;
	private int hitIndex;
	/**
	 * One entry per mode and task: 0 means the talk can still open and -1 means it has finished.
	 */
	public byte[] dialogFlags;
	private int flagIndex;

	public SceneManager() {
		this.waitTicks = 0;
		this.state = 0;
		this.mode = 0;
		this.touchX = 0;
		this.touchY = 0;
		this.hitIndex = 0;
		this.dialogFlags = new byte[9999];
		this.flagIndex = 0;
		// Starts all zero, then the saved array replaces it when GameData.loaded is set.
		clearFlags();
		if (GameData.loaded) {
			dialogFlags = MyMIDlet.saveStore.loadDialog();
		}
		
	}

	public final void setMode(byte _mode) {
		this.mode = _mode;
		if (this.view == null) {
			this.view = new MessageBox();
		}
		if (this.level == null) {
			this.level = new MissionTalk();
		}
		this.level.loadTalk(_mode);
		dialogFlags = MyMIDlet.saveStore.loadDialog();
		String s = "对话数据读取完毕//////////////////////////////";
	}

	public final void setTouch(int _x, int _y) {
		this.touchX = _x;
		this.touchY = _y;
	}

	public final void openTask(int taskIndex) {
		loadTask(taskIndex);
	}

	private void loadTask(int index) {
		main.GameCanvas.gameWorld.releaseAllKeys();
		// Switches GameCanvas to screen state 1 and this manager to state 1. It then reads the
		// task's row, its first line id, that line's text and its code bytes: lineCodes[1] goes to
		// the box and lineCodes[2] later names the next line.
		GameCanvas.screenState = 1;
		state = 1;
		taskIndex = index;
		talkRow = level.getTalkRow(taskIndex);
		lineId = level.getTalkId(taskIndex);
		lineText = level.getText(lineId);
		lineCodes = level.getTalkBytes(lineId);
		// The box spans the full width across the bottom 80 pixels; on a 240×320 screen that
		// covers y 240 to 320.
		this.view.show(MessageBox.smallFont, lineText, lineCodes[1], null, 0,
				Screen.height - 80, Screen.width, 80);
	}

	public final void checkTouch() {
		if (!level.loaded) {
			return;
		}
		int hitIndex = level.findTalkAt(0, touchX, touchY);
		switch (hitIndex) {
		case -1:
			break;
		default:
			// For example, mode 2 with hit 5 checks flag 205. Any nonzero flag skips the task.
			flagIndex = mode * 100 + hitIndex;
			String s = "当前按键检测任务碰撞块为: " + flagIndex;
			switch (dialogFlags[flagIndex]) {
			case 0:
				loadTask(hitIndex);
				break;
			}
		}

	}

	public final void onKey(int keyCode) {
		if (!level.loaded) {
			return;
		}
		// The key code is used directly as the task index; -1 is ignored.
		hitIndex = keyCode;
		switch (hitIndex) {
		case -1:
			break;
		default:
			flagIndex = mode * 100 + hitIndex;
			String s = "当前按键任务为: " + flagIndex;
			switch (dialogFlags[flagIndex]) {
			case 0:
				loadTask(hitIndex);
				break;
			}
		}

	}

	public final void forwardKey(int keyCode) {
		view.handleKey(keyCode);
	}

	public final void onSelectKey() {
		// 53 is the MIDP code for key 5.
		view.handleKey(53);
	}

	public final void paint(Graphics g) {
		if (!level.loaded) {
			return;
		}
		view.paint(g);
	}

	public final void update() {
		switch (state) {
		case 0:
			if (!level.loaded) {
				return;
			}
			hitIndex = level.findTalkAt(1, touchX, touchY);
			switch (hitIndex) {
			case -1:
				break;
			default:
				flagIndex = mode * 100 + hitIndex;
				switch (dialogFlags[flagIndex]) {
				case 0:
					loadTask(level.findTalkAt(1, touchX, touchY));
					break;
				}
			}
			break;
		case 1:
			if (!level.loaded) {
				return;
			}
			view.update(3);
			// Once the box reports state 5, the talk either ends or loads the line that
			// lineCodes[2] names.
			if (MessageBox.getState() == 5) {
				if (lineCodes[2] == -1) {
					String s = "结束运行对话";
					// Only rows whose talkRow[8] is 0 get marked finished, and the mark goes at
					// talkRow[1]; other rows may open again after the cool-down.
					switch (talkRow[8]) {
					case 0:
						dialogFlags[mode * 100 + talkRow[1]] = -1;
						break;
					}
					if (ScriptPlayer.enabled) {
						GameCanvas.screenState = 2;
					} else {
						GameCanvas.screenState = 0;
					}
					state = 2;
					return;
				}
				lineId = lineCodes[2];
				lineText = level.getText(lineId);
				lineCodes = level.getTalkBytes(lineId);
				view.show(MessageBox.smallFont, lineText, lineCodes[1], null, 0,
						Screen.height - 80, Screen.width, 80);

			}
			break;
		case 2:
			// Waits 100 updates before idle polling resumes, which keeps a touch that is still
			// held from reopening a talk right away. 100 fits in the byte counter.
			if (waitTicks < 100) {
				waitTicks += 1;
				return;
			}
			waitTicks = 0;
			state = 0;
		}
	}

	private void clearFlags() {
		for (int i = 0; i < this.dialogFlags.length; i++) {
			this.dialogFlags[i] = 0;
		}
	}
}
