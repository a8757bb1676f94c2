/*
 * Plays two text cutscenes, an intro and an outro. setState picks one and loads its images, then
 * render is called each frame to move it forward. render draws the picture and the scrolling
 * TextPager text. Each time a passage finishes, it moves a phase counter on and starts the next
 * passage, and it returns to scene 1 after the last passage. A black 240x169 ARGB pixel array is
 * drawn over everything last. fade changes that array's alpha so the picture fades in or out.
 * handleKey lets key -7 leave early.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameCanvas;

public final class StoryCutscene {

    // 场景状态常量
    private static final byte INTRO = -4;
    private static final byte OUTRO = -5;
    private static final byte END = -6;

    /**
     * Holds one of the byte constants above, or -7 or -8, which only handleKey reacts to. render
     * draws nothing for any value other than INTRO or OUTRO.
     */
    private byte state = 0;
    private Image scratchImage;
    private int[] pixels;
    /**
     * This alpha, from 0 to 255, is written into the top byte of every entry in pixels. 255 hides
     * what is under the black layer and 0 shows it fully.
     */
    private int fadeAlpha = 255;
    /**
     * Step within the current cutscene. render moves it forward, usually when TextPager.isFinished
     * turns true.
     */
    private int phase = 0;

    private Image background;
    private Image overlay;
    private Image wipeImage;
    /**
     * The wipe image is drawn at x = Screen.width - wipeOffset. The offset grows by one pixel per
     * frame while phase is 1 and stops at 310.
     */
    private int wipeOffset;

    private AnimatedSprite ghostLeft;
    private AnimatedSprite ghostRight;
    /**
     * swayX, bobY, bobSpeed and bobUp drive the ghost motion computed at the end of the INTRO
     * branch.
     */
    private int swayX;
    private int bobY;
    private int bobSpeed;
    private boolean bobUp;
    private int flickCount = 0;

    public final void setState(byte newState) {
        state = newState;
        switch (state) {
            case OUTRO:
                // The black pixel buffer is built by filling a mutable image and copying it out
                // with getRGB. The image is then dropped and only the int array is kept. Because
                // scratchImage is cleared, the buffer is rebuilt on every entry to this state.
                if (scratchImage == null) {
                    scratchImage = Image.createImage(240, 169);
                    Graphics gr = scratchImage.getGraphics();
                    gr.setColor(0x000000);
                    gr.fillRect(0, 0, 240, 169);
                    pixels = new int[240 * 169];
                    scratchImage.getRGB(pixels, 0, 240, 0, 0, 240, 169);
                    scratchImage = null;
                }
                phase = 0;
                TextPager.instance.startScroll("      终于击败了死神拉比达，但是母亲的灵魂还是永远的消逝了，再也无法回到我们身边。",
                    20, 179, 200, 100);

                // Loading the picture after startScroll does not matter to the order, because
                // render only uses it on the next frame.
                background = ImageLoader.load("/cgImage/cg_3.png");
                break;

            case INTRO:
                if (scratchImage == null) {
                    scratchImage = Image.createImage(240, 169);
                    Graphics gr = scratchImage.getGraphics();
                    gr.setColor(0x000000);
                    gr.fillRect(0, 0, 240, 169);
                    pixels = new int[240 * 169];
                    scratchImage.getRGB(pixels, 0, 240, 0, 0, 240, 169);
                    scratchImage = null;
                }
                background = ImageLoader.load("/cgImage/cg_1.png");
                overlay = ImageLoader.load("/cgImage/cg_2.png");
                wipeImage = ImageLoader.load("/cgImage/w.png");
                ghostLeft = new AnimatedSprite("/cgImage/ghost_1.sprite", "/cgImage/ghost_1.png");
                ghostRight = new AnimatedSprite("/cgImage/ghost_2.sprite", "/cgImage/ghost_2.png");
                phase = 0;
                TextPager.instance.startScroll("      1000年前,在辽阔的苏拉平原，一直以来这里都是一个美丽，和平的地方。",
                    20, 179, 200, 100);
                break;
            default:
                break;
        }
    }

    public final void handleKey(int keyCode) {
        // Only key -7 does anything; -6 and all other codes are ignored. States -8 and -7 also set
        // mapId to 1 and go to scene 2. Every other state goes to scene 1.
        switch (state) {
            case -8:
            case -7:
                switch (keyCode) {
                    case -6: /* 选择键 */
                        break;
				case -7: /* 返回键 */
					GameCanvas.instance.clearCutscene();
					MapRenderer.mapId = 1;
					GameCanvas.setScene((byte) 2);
					break;
                    default:
                        break;
                }
                break;
            case OUTRO:
                switch (keyCode) {
                    case -6: /* 选择键 */
                        break;
				case -7: /* 返回键 */
					GameCanvas.instance.clearCutscene();
					GameCanvas.setScene((byte) 1);
					break;
                    default:
                        break;
                }
                break;
            case END:
                switch (keyCode) {
                    case -6: /* 选择键 */
                        break;
				case -7: /* 返回键 */
					GameCanvas.instance.clearCutscene();
					GameCanvas.setScene((byte) 1);
					break;
                    default:
                        break;
                }
                break;
            case INTRO:
                switch (keyCode) {
                    case -6: /* 选择键 */
                        break;
				case -7: /* 返回键 */
					GameCanvas.instance.clearCutscene();
					GameCanvas.setScene((byte) 1);
					break;
                    default:
                        break;
                }
            default:
                break;
        }
    }

    public final void render(Graphics g) {
        switch (state) {
            case OUTRO:
                g.setColor(0xFFFFFF);
                g.setFont(Screen.font);
                // Anchor 72 is Graphics.BASELINE | Graphics.RIGHT. The label's right end and
                // baseline therefore sit 4 pixels in from the bottom-right corner.
                g.drawString("返回主菜单", Screen.width - 4, Screen.height - 4, 72);
                
                // The outro fades in from the start. Each frame takes 10 off the alpha, so a start
                // of 255 reaches 0 after 26 frames: 245, 235 and so on down to 5, then 0.
                fade(-1);

                g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                TextPager.instance.drawScroll(g);
                // Three passages play one after another. When the third one finishes, the cutscene
                // returns to the menu.
                switch (phase) {
                    case 0:
                        if (TextPager.instance.isFinished()) {
                            phase = 1;
                            TextPager.instance.startScroll(
                                "            艾斯也永远的离开了我，与拉比达同归于尽。",
                                20, 179, 200, 100);
                        }
                        break;
                    case 1:
                        if (TextPager.instance.isFinished()) {
                            phase = 2;
                            TextPager.instance.startScroll(
                                "            接下来的路要我一个人继续走下去了，拉比达的消逝，魔界的势力分散，剩下的就交给我来处理吧！",
                                20, 179, 200, 100);
                        }
                        break;
                    case 2:
                        if (TextPager.instance.isFinished()) {
                            returnToMenu();
                        }
                        break;
                    default:
                        break;
                }
                // Drawn last with processAlpha set, so the black layer covers the picture and the
                // text to the degree set by fadeAlpha.
                g.drawRGB(pixels,0,240,0,0,240,169, true);
                break;
            case INTRO:
                g.setColor(0xFFFFFF);
                g.setFont(Screen.font);
                g.drawString("进入游戏", Screen.width - 4, Screen.height - 4, 72);

                TextPager.instance.drawScroll(g);
                // The phases run in order: 0 fades in picture one; 1 slides the wipe and flashes;
                // 2 fades in picture two; 3 fades to black; 4 fades in the ghosts; 5 fades out and
                // ends.
                switch (phase) {
                    case 0:
                        g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                        fade(-1);
                        if (TextPager.instance.isFinished()) {
                            phase = 1;
                            TextPager.instance.startScroll(
                                "      但好景不长，黑暗很快笼罩了整个苏拉平原，死国之主-死神（拉比达）不满苏拉平原的繁荣与兴旺，对苏拉平原发动了战争，很快整个苏拉平原就被战火所笼罩，变得民不聊生，整个平原没有了往日的生机，变成了一片死地。",
                                20, 179, 200, 100);
                        }
                        break;
                    case 1:
                        g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                        // The wipe starts at the right screen edge and slides left by one pixel
                        // per frame.
                        g.drawImage(wipeImage, Screen.width - wipeOffset, 0, Graphics.LEFT | Graphics.TOP);
                        if (wipeOffset < 310) {
                            wipeOffset++;
                        }
                        if (TextPager.instance.isFinished()) {
                            // After the text ends, the picture area flashes white on ticks that
                            // divide by 4. On the third flash, flickCount goes above 2, and phase
                            // 2 starts.
                            if (FrameClock.ticks % 4 == 0) {
                                flickCount++;
                                g.setColor(0xFFFFFF);
                                g.fillRect(0, 0, background.getWidth(), background.getHeight());
                            }
                            if (flickCount > 2) {
                                flickCount = 0;
                                phase = 2;
                                // The alpha is reset to fully black, so picture two fades in from
                                // black.
                                fadeAlpha = 255;
                                TextPager.instance.startScroll(
                                    "      战争整整持续了20余年，战乱中，死神的手下魔皇（艾欧里斯）结识了人类起义军的首领（玛雅），在玛雅的引导下艾欧里斯慢慢了解并喜欢上了地上的生活，而且和玛雅之间也产生了爱情，魔皇决定阻止死神的战争，与玛雅一起带领人类军队与死神展开了对抗。艾欧里斯利用自己仅有的力量，将死神的不死军团进行了封印，起义军成功击退了死神，但是艾欧里斯始终是魔界之人，死神的退去，艾欧里斯失去了力量的源泉，变成了石像，一直守护着苏拉平原的人民。",
                                    20, 179, 200, 100);
                            }
                        }
                        break;
                    case 2:
                        fade(-1);
                        g.drawImage(overlay, 0, 0, Graphics.LEFT | Graphics.TOP);
                        if (TextPager.instance.isFinished()) {
                            phase = 3;
                        }
                        break;
                    case 3:
                        fade(1);
                        g.drawImage(overlay, 0, 0, Graphics.LEFT | Graphics.TOP);
                        // The next passage and phase 4 begin only when the layer is fully black
                        // again. That takes up to 26 frames from 0.
                        if (fadeAlpha == 255) {
                            TextPager.instance.startScroll(
                                "      后来，玛雅生下了她和艾欧里斯的孩子，一对双胞胎，从出生就有艾欧里斯的气魄，哥哥（艾斯）继承了父亲的勇猛与机智，弟弟（罗亚）继承了母亲的豪爽与魄力，死神得知此消息后大怒，来到苏拉平原，夺取了玛雅的灵魂，变成了傀儡，令哥哥艾斯也失去了光明，弟弟罗亚失去了双手，在十几年的岁月中，兄弟二人历经磨难成长为最强的魔物猎人，兄弟二人为了夺回母亲的灵魂，踏上了讨伐死神的旅途。",
                                20, 179, 200, 100);

                            phase = 4;
                        }
                        break;
                    case 4:
                        fade(-1);
                        if (TextPager.instance.isFinished()) {
                            phase = 5;
                            TextPager.instance.startScroll(
                                "      母亲，您等着，我们一定会夺回您的灵魂的！",
                                20, 179, 200, 100);
                        }

                        // The two ghosts mirror each other about the screen centre. The left one
                        // sits 40 pixels left and moves by +swayX. The right one sits 40 pixels
                        // right and moves by -swayX. Phases 4 and 5 draw no picture behind them.
                        ghostLeft.draw(g, swayX + Screen.centerX - 40, bobY + Screen.centerY - 100);
                        ghostLeft.nextFrame();
                        ghostRight.draw(g, -swayX + Screen.centerX + 40, bobY + Screen.centerY - 100);
                        ghostRight.nextFrame();
                        break;
                    case 5:
                        fade(1);
                        if (TextPager.instance.isFinished()) {
                            returnToMenu();
                        }

                        ghostLeft.draw(g, swayX + Screen.centerX - 40, bobY + Screen.centerY - 100);
                        ghostLeft.nextFrame();
                        ghostRight.draw(g, -swayX + Screen.centerX + 40, bobY + Screen.centerY - 100);
                        ghostRight.nextFrame();
                        break;
                    default:
                        break;
                }

                // This runs on every INTRO frame, whatever the phase. On the way down, the speed
                // rises while bobY is under 40 and falls until bobY reaches 80, and then the
                // direction flips. Starting from 0, the first frames give bobY 0, 1, 3, 6 and
                // swayX 1, 3, 6, 10. swayX is pushed along by the same speed as bobY.
                if (!bobUp) {
                    bobY += bobSpeed;
                    if (bobY < 40) {
                        bobSpeed++;
                        swayX += bobSpeed;
                    } else if (bobY < 80) {
                        bobSpeed--;
                        swayX += bobSpeed;
                    } else {
                        bobSpeed = 0;
                        bobUp = true;
                    }
                } else {
                    bobY -= bobSpeed;
                    if (bobY > 40) {
                        bobSpeed++;
                        swayX -= bobSpeed;
                    } else if (bobY > 0) {
                        bobSpeed--;
                        swayX -= bobSpeed;
                    } else {
                        bobSpeed = 0;
                        bobUp = false;
                    }
                }
                g.drawRGB(pixels,0,240,0,0,240,169, true);
                break;
            default:
                break;
        }
    }

    /**
     * Mode -1 lowers the alpha by 10 and mode 1 raises it by 10, clamped to 0 to 255. Mode 0 and
     * other values change nothing. At the limit, the method returns before the loop, so the pixel
     * array is only rewritten while a fade is still moving.
     */
    private void fade(int mode) {
        switch (mode) {
            case -1:
                if (fadeAlpha == 0) {
                    return;
                }
                fadeAlpha = fadeAlpha - 10;
                if (fadeAlpha < 0) {
                    fadeAlpha = 0;
                }
                for (int i = 0; i < pixels.length; i++) {
                    // Only the alpha byte is replaced; the low 24 colour bits are kept, so the
                    // layer stays black.
                    pixels[i] = (fadeAlpha << 24) | (pixels[i] & 0x00FFFFFF);
                }
                break;
            case 0:
                break;
            case 1:
                if (fadeAlpha == 255) {
                    return;
                }
                fadeAlpha = fadeAlpha + 10;
                if (fadeAlpha > 255) {
                    fadeAlpha = 255;
                }
                for (int i = 0; i < pixels.length; i++) {
                    pixels[i] = (fadeAlpha << 24) | (pixels[i] & 0x00FFFFFF);
                }
                break;
        }
    }

    /**
     * Leaves the same way as key -7 does in the INTRO and OUTRO states: it clears the cutscene and
     * shows scene 1.
     */
    private static void returnToMenu() {
	GameCanvas.instance.clearCutscene();
        GameCanvas.setScene((byte) 1);
    }
}
