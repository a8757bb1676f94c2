/*
 * Drives a boss-style enemy with 90000 health. update() runs once per tick: it syncs the body
 * sprite, resolves hits from the hero and steps a byte-coded state machine. drawAt, drawOverlayAt
 * and draw render the body with floating damage numbers, the hit and shockwave effects, and a HUD
 * health bar. The width and height fields serve as its x and y position throughout. setPlayer must
 * run before update, since update reads the hero and the effect sprites that setPlayer builds.
 * Health at zero sends it to state 11, while the separate dying flag plays a death animation that
 * spawns projectiles and removes the actor from ActorList.entities.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameCanvas;

/**
 * draw() divides by the same 90000 that the constructor sets as health, so the bar is a full 176
 * pixels only at that starting value.
 */
public final class Enemy2 extends Sprite {
	private Hero player;
	/**
	 * walk() applies this step only on even ticks, so patrol covers 1 pixel per two ticks and
	 * chase, which doubles it, covers 2.
	 */
	private int moveSpeed = 1;
	private Image hudIcon;
	/**
	 * Gates draw(). State 13 sets it and state 11 clears it.
	 */
	private boolean showBar;
	/**
	 * Fill level for the bar's intro animation, in health units, capped at the current health.
	 */
	private int barProgress = 0;
	/**
	 * Grows by 200 on every drawn frame while barAnimating, so barProgress runs 200, 600, 1200,
	 * 2000 and passes 90000 after about 30 frames.
	 */
	private int barVelocity;
	private boolean barAnimating;
	/**
	 * Read by update()'s switch. Change it through setState so the animation and the jump counters
	 * stay in step.
	 */
	private byte state = 0;
	/**
	 * Tick counter shared by states 0, 1, 3, 8 and 9. It resets only when a wait elapses, so
	 * leaving a state early (chase to rest, for example) carries the count over.
	 */
	private int stateTimer = 0;
	/**
	 * Jump phase for states 6 and 10: 0 while rising, 1 while falling.
	 */
	private int attackPhase = 0;
	/**
	 * Vertical jump step. It counts down while rising and up while falling, and goes back to 10 on
	 * entering states 6 or 10 and on landing.
	 */
	private int attackTimer = 10;
	/**
	 * One-shot hit effects. updateEffects clears each flag when its sprite reaches its last frame.
	 */
	private boolean showWarn;
	private boolean showLeftFx;
	private boolean showRightFx;
	private boolean showCrit;
	private AnimatedSprite warnSprite;
	private AnimatedSprite leftFxSprite;
	private AnimatedSprite rightFxSprite;
	private AnimatedSprite critSprite;
	private AnimatedSprite deadSprite;
	private boolean dying;
	/**
	 * Random jitter for the warn sprite, also used to place the crit sprite.
	 */
	private int warnOffsetX;
	private int warnOffsetY;
	/**
	 * Anchor for the left and right effects, taken at hit time so they stay where the hit landed
	 * while the body moves.
	 */
	private int fxX;
	private int fxY;
	/**
	 * Shockwave launched in state 7. While skillActive, updateEffects lets it hurt the hero.
	 */
	private AnimatedSprite skillSprite;
	private boolean skillActive;
	private int skillX;
	private int skillY;
	/**
	 * Half-extents of the sight box around this enemy: 130 by 60 gives a 260 by 120 box.
	 */
	private final short[] sightRange = new short[]{130, 60};
	/**
	 * Half-extents of the melee box, 120 by 60 pixels. The hero inside it triggers wind-up state
	 * 9.
	 */
	private final short[] meleeRange = new short[]{60, 30};
	// each row: kind (0 none, 1 normal, 2 critical), x, y, rise speed, value
	private int[][] damageNumbers;

	/**
	 * Loads the body and shockwave sprites and starts idle, facing left.
	 */
	public Enemy2(int id, int variant, int posX) {
		super(id, -12, posX, -10);
		this.animation = new AnimatedSprite(Resources.getBoss3SpritePath(), Resources.getBoss3Image());
		this.animation.setPosition(posX, -10);
		this.skillSprite = new AnimatedSprite("/spritex/bing.sprite", "/spritex/bing.png");
		this.hudIcon = Resources.getBloodIconImage();
		this.health = 90000;
		this.damage = 9;
		this.direction = -1;
		this.setState((byte) 0);
		this.damageNumbers = new int[10][5];

		// Rows start with kind 0 (hidden). Only the rise speed needs a nonzero starting value.
		for (int i = 0; i < this.damageNumbers.length; ++i) {
			this.damageNumbers[i][3] = 8;
		}

	}

	/**
	 * Binds the target hero, builds the effect sprites from its sprites and turns to face it.
	 */
	public final void setPlayer(Hero hero) {
		this.player = hero;
		this.warnSprite = new AnimatedSprite(this.player.attackSprite1);
		this.leftFxSprite = new AnimatedSprite(this.player.attackSprite2);
		this.rightFxSprite = new AnimatedSprite(this.player.attackSprite3);
		this.critSprite = new AnimatedSprite(this.player.critSprite);
		this.deadSprite = new AnimatedSprite("/spritex/npc_dead.sprite", Resources.getDeadNpcImage());
		// Facing rule used throughout: turn toward the hero by comparing x. On equal x the old
		// direction is kept.
		if (this.width < this.player.width) {
			this.direction = 1;
		}

		if (this.width > this.player.width) {
			this.direction = -1;
		}

		// Re-applied so the idle animation matches the new direction.
		this.setState((byte) 0);
	}

	/**
	 * Draws the body at its position plus the camera offset. The damage numbers advance as a side
	 * effect of drawing, once per call.
	 */
	public final void drawAt(Graphics g, int offsetX, int offsetY) {
		if (!this.visible) {
			return;
		}

		if (this.animation != null && !this.dying) {
			this.animation.draw(g, this.width + offsetX, this.height + offsetY);
			if (this.damageNumbers != null) {
				for (int i = 0; i < this.damageNumbers.length; i++) {
					if (this.damageNumbers[i][0] != 0) {
						// 削减间距
						this.damageNumbers[i][2] -= this.damageNumbers[i][3]--;
						// 显示伤害数字
						GameScreen.drawNumber(g,
								this.damageNumbers[i][1],
								this.damageNumbers[i][2] - (this.radius << 1),
								this.damageNumbers[i][4],
								this.damageNumbers[i][0]);
						// With speed starting at 8, a number rises 8+7+...+0 = 36 pixels over nine
						// draws. The speed then reaches -1 here, and the slot is freed with its
						// speed restored.
						if (this.damageNumbers[i][3] < 0) {
							// 取消显示
							this.damageNumbers[i][0] = 0;
							// 重置间距
							this.damageNumbers[i][3] = 8;
						}
					}
				}

			}
		}

		// During the death animation only the death sprite is drawn; the body and numbers are
		// hidden.
		if (this.dying) {
			this.deadSprite.draw(g, this.width + offsetX, this.height + offsetY);
		}

	}

	/**
	 * Draws the HUD health bar at fixed screen coordinates; anchor 20 is TOP|LEFT.
	 */
	public final void draw(Graphics g) {
		if (this.showBar) {
			g.drawImage(this.hudIcon, 11, 260, 20);

			g.setColor(250, 0, 0);
			// Example: 45000 health gives 45000*176/90000 = 88 pixels.
			int barWidth = this.health * 176 / 90000;
			// While the intro runs, the fill grows in accelerating steps from empty up to the
			// current health instead of showing it at once.
			if (this.barAnimating) {
				this.barVelocity += 200;
				this.barProgress += this.barVelocity;
				if (this.barProgress > this.health) {
					this.barProgress = this.health;
					this.barAnimating = false;
				}

				barWidth = this.barProgress * 176 / 90000;
			}

			g.fillRect(23, 270, barWidth, 7);
		}

	}

	/**
	 * Each state maps to an even animation index, and facing left adds 1, so the left and right
	 * variants sit in adjacent slots. Does nothing until the body animation exists.
	 */
	public final void setState(byte newState) {
		if (this.animation == null) {
			return;
		}

		this.state = newState;
		int animOffset = 0;
		if (this.direction < 0) {
			animOffset = 1;
		}

		switch (this.state) {
			case -2:
			case 0:
			case 8:
			case 9:
			case 12:
			case 13:
				this.animation.setAnimation(animOffset + 0);
				break;
			case 1:
			case 3:
				this.animation.setAnimation(animOffset + 2);
				break;
			case 2:
				this.animation.setAnimation(animOffset + 4);
				break;
			case 4:
				this.animation.setAnimation(animOffset + 6);
				break;
			case 5:
				this.animation.setAnimation(animOffset + 8);
				break;
			// Entering a jump state restarts the arc at phase 0 with step 10.
			case 6:
			case 10:
				this.attackPhase = 0;
				this.attackTimer = 10;
				this.animation.setAnimation(animOffset + 10);
				break;
			case 7:
				this.animation.setAnimation(animOffset + 12);
				break;
			// The defeat state hides the bar and calls selectStep(1) on the game.
			case 11:
				this.showBar = false;
				unnamed.GameCanvas.game.selectStep(1);
				this.animation.setAnimation(animOffset + 0);
		}

	}

	private static boolean collides(AnimatedSprite first, AnimatedSprite second) {
		return first.collidesWith(second, 0, 1, 1);
	}

	// moves horizontally only on every second tick
	private void walk(int dx, int dy) {
		// dy is ignored; only x changes.
		if (FrameClock.ticks % 2 == 0) {
			this.width += dx;
		}
	}

	/**
	 * Unconditional move for dashes, jumps and falls, which must not be halved by walk's tick
	 * check.
	 */
	private void moveBy(int xx, int yy) {
		this.width += xx;
		this.height += yy;
	}

	/**
	 * Damage is baseDamage plus 10 times the hero's attack boost plus random noise of roughly
	 * ±100, and a critical adds a further 10 to 25 percent. Example: base 500, boost 3 and noise 0
	 * give 530, and a 20 percent critical makes 636.
	 */
	private void takeDamage(int baseDamage, boolean critical) {
		ScreenShake.startShakeX();
		ScreenShake.startShakeY();
		// attackPower is used as a 1-based index, so it must be at least 1.
		int damage = baseDamage + 10 * GameData.attackBoosts[this.player.attackPower - 1] + FrameClock.randomRange(-100, 101);
		if (critical) {
			damage += damage * FrameClock.randomRange(10, 25) / 100;
		}

		this.health -= damage;
		// On death it turns to face the hero and enters state 11. The damage number is still
		// recorded below.
		if (this.health <= 0) {
			if (this.width < this.player.width) {
				this.direction = 1;
			}

			if (this.width > this.player.width) {
				this.direction = -1;
			}

			this.setState((byte) 11);
		}

		// While a script plays, health still drops, but no combo or damage number is added.
		if (ScriptPlayer.enabled) {
			return;
		}

		GameScreen.addCombo();

		// Takes the first free row. If all ten are showing, this hit gets no number.
		for (int i = 0; i < this.damageNumbers.length; i++) {
			if (this.damageNumbers[i][0] == 0) {
				this.damageNumbers[i][0] = critical ? 2 : 1;
				// Stored in screen coordinates, so the number does not follow later camera moves.
				this.damageNumbers[i][1] = this.width + MapRenderer.cameraX;
				this.damageNumbers[i][2] = Math.abs(this.height + MapRenderer.cameraY - (this.radius << 1));
				this.damageNumbers[i][4] = damage;
				break;
			}
		}

	}

	/**
	 * The hero's current state picks the effect. Some states show the warn sprite with jitter,
	 * others randomly start either the left or right effect, and the rest show nothing.
	 */
	private void showHitEffect(int hitKind) {
		switch (this.player.state) {
			case 5:
			case 8:
			case 9:
			case 25:
			case 27:
				this.showWarn = true;
				this.warnSprite.setFrame(0);
				this.warnOffsetX = FrameClock.randomRange(-4, 4);
				this.warnOffsetY = FrameClock.randomRange(-12, 2);
				break;
			case 6:
			case 7:
			case 10:
			case 11:
			case 13:
			case 14:
			case 15:
			case 16:
			case 19:
			case 20:
			case 22:
			case 23:
			case 24:
			case 26:
				// Only results 0 and 1 start an effect, and each is skipped while the opposite one
				// is still playing, so the two never overlap.
				switch (FrameClock.randomRange(0, 2)) {
					case 0:
						if (!this.showRightFx) {
							this.showLeftFx = true;
							this.leftFxSprite.setAnimation(0);
							this.leftFxSprite.setFrame(0);
						}
						break;
					case 1:
						if (!this.showLeftFx) {
							this.showRightFx = true;
							this.rightFxSprite.setAnimation(0);
							this.rightFxSprite.setFrame(0);
						}
				}

				// The anchor updates on every hit from these states, even when no new effect
				// started.
				this.fxX = this.width;
				this.fxY = this.height - this.radius;
			default:
		}
	}

	/**
	 * The crit sprite is drawn one radius above the warn sprite's spot.
	 */
	public final void drawOverlayAt(Graphics g, int offsetX, int offsetY) {
		if (this.showWarn) {
			this.warnSprite.draw(g,
					this.width + offsetX + this.warnOffsetX, this.height + offsetY - this.radius + this.warnOffsetY);
		}

		if (this.showLeftFx) {
			this.leftFxSprite.draw(g, this.fxX + offsetX, this.fxY + offsetY - 14);
		}

		if (this.showRightFx) {
			this.rightFxSprite.draw(g, this.fxX + offsetX, this.fxY + offsetY - 14);
		}

		if (this.showCrit) {
			this.critSprite.draw(g,
					this.width + offsetX + this.warnOffsetX,
					this.height + offsetY - this.radius + this.warnOffsetY - this.radius);
		}

		if (this.skillActive) {
			this.skillSprite.draw(g, this.skillX + offsetX, this.skillY + offsetY);
		}

	}

	/**
	 * Advances each active effect by one frame and ends it on its last frame, so each plays once.
	 */
	public final void updateEffects() {
		if (this.showWarn) {
			this.warnSprite.nextFrame();
			if (this.warnSprite.getFrame() == this.warnSprite.getFrameCount() - 1) {
				this.showWarn = false;
			}
		}

		if (this.showLeftFx) {
			this.leftFxSprite.nextFrame();
			if (this.leftFxSprite.getFrame() == this.leftFxSprite.getFrameCount() - 1) {
				this.showLeftFx = false;
			}
		}

		if (this.showRightFx) {
			this.rightFxSprite.nextFrame();
			if (this.rightFxSprite.getFrame() == this.rightFxSprite.getFrameCount() - 1) {
				this.showRightFx = false;
			}
		}

		if (this.showCrit) {
			this.critSprite.nextFrame();
			if (this.critSprite.getFrame() == this.critSprite.getFrameCount() - 1) {
				this.showCrit = false;
			}
		}

		if (this.skillActive) {
			// The shockwave hurts the hero on every frame they overlap, not once per launch. The
			// overlap is tested before the sprite advances.
			if (collides(this.skillSprite, this.player.animation)) {
				this.player.knockBack(this.damage);
				this.player.startCritEffect();
			}

			this.skillSprite.nextFrame();
			this.skillSprite.setPosition(this.skillX, this.skillY);
			if (this.skillSprite.getFrame() == this.skillSprite.getFrameCount() - 1) {
				this.skillActive = false;
			}
		}

	}

	/**
	 * Per tick, in order: animate the body, run the death sequence if dying, take hits while
	 * alive, step the state machine, clamp x to the map.
	 */
	public final void update() {
		if (!this.visible) {
			return;
		}

		if (this.animation != null) {
			this.animation.setPosition(this.width, this.height);
			this.animation.nextFrame();
			if (this.dying) {
				this.deadSprite.nextFrame();
				this.deadSprite.setPosition(this.width, this.height - 3);
				// Death frame 2 bursts 2 to 4 projectiles of one kind and 3 to 6 of another, sent
				// opposite the facing direction.
				if (this.deadSprite.getFrame() == 2) {
					int count = FrameClock.randomRange(2, 4);

					for (int i = 0; i < count; ++i) {
						GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, this.width, this.height, (byte) 0, -this.direction);
					}

					count = FrameClock.randomRange(3, 6);

					for (int i = 0; i < count; ++i) {
						GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, this.width, this.height, (byte) 1, -this.direction);
					}
				}

				// On the last frame it clears GameState.blocked, hides itself and removes entries
				// with its id from the shared list.
				if (this.deadSprite.getFrame() >= this.deadSprite.getFrameCount() - 1) {
					GameState.blocked = false;
					this.dying = false;
					this.deadSprite.setFrame(0);
					this.visible = false;
					int id = this.id;

					try {
						for (int i = 0; i < ActorList.entities.size(); ++i) {
							if (id == ((Sprite) ActorList.entities.elementAt(i)).id) {
								ActorList.entities.removeElementAt(i);
							}
						}
					} catch (Exception e) {
						String message = "删除角色出错";
					}
				}
			}

			if (this.health > 0) {
				boolean critical = false;
				// While the hero is busy, only hero states 25 and 27 deal damage. They need this
				// enemy on screen and an even hero frame, so hits repeat every other frame, and a
				// critical needs a roll above 60 rather than 85.
				if (Hero.busy) {
					switch (this.player.state) {
						case 25:
						case 27:
							if (this.width + MapRenderer.cameraX > 0 && this.width + MapRenderer.cameraX < Screen.width
									&&
									this.height + MapRenderer.cameraY > 0 && this.height + MapRenderer.cameraY < Screen.height + 20 &&
									this.player.animation.getFrame() % 2 == 0) {
								if (FrameClock.random(100) > 60) {
									this.showCrit = true;
									this.critSprite.setFrame(0);
									ScreenShake.showSprite = true;
									critical = true;
								}

								this.showHitEffect(0);
								// Restarts the body animation as a flinch on each such hit.
								this.animation.setFrame(0);
								this.takeDamage(this.player.baseDamage, critical);
							}
						default:
					}
				} else if (collides(this.player.animation, this.animation)) {
					if (FrameClock.random(100) > 85) {
						this.showCrit = true;
						this.critSprite.setFrame(0);
						ScreenShake.showSprite = true;
						critical = true;
					}

					this.showHitEffect(0);
					this.takeDamage(this.player.baseDamage, critical);
				}

				// The hero's skill effect is checked separately, so it can land in the same tick
				// as a direct hit. It also sets GameData.hitStop to 2.
				if (this.player.skillEffect != null &&
						this.player.skillEffect.getX() + MapRenderer.cameraX > 0 &&
						this.player.skillEffect.getX() + MapRenderer.cameraX < Screen.width &&
						collides(this.player.skillEffect, this.animation) && this.player.skillActive) {
					if (FrameClock.random(100) > 85) {
						this.showCrit = true;
						this.critSprite.setFrame(0);
						ScreenShake.showSprite = true;
						critical = true;
					}

					this.showHitEffect(0);
					GameData.hitStop = 2;
					this.takeDamage(this.player.baseDamage, critical);
				}
			}

			if (this.animation != null) {
				switch (this.state) {
					// Idle: melee range starts the wind-up and sight range starts the chase.
					// Otherwise, once the counter passes 30, it turns to the hero and patrols.
					case 0:
						if (FrameClock.rectsIntersect(this.width - this.meleeRange[0], this.height - this.meleeRange[1],
								this.meleeRange[0] << 1, this.meleeRange[1] << 1, this.player.width, this.player.height,
								1, 1) && !this.player.dying) {
							if (this.width < this.player.width) {
								this.direction = 1;
							}

							if (this.width > this.player.width) {
								this.direction = -1;
							}

							this.setState((byte) 9);
						} else if (FrameClock.inRect(this.player.width, this.player.height,
								this.width - this.sightRange[0], this.height - this.sightRange[1],
								this.sightRange[0] << 1,
								this.sightRange[1] << 1)) {
							if (this.width < this.player.width) {
								this.direction = 1;
							}

							if (this.width > this.player.width) {
								this.direction = -1;
							}

							this.setState((byte) 3);
						} else if (this.stateTimer++ > 30) {
							this.stateTimer = 0;
							if (this.width < this.player.width) {
								this.direction = 1;
							}

							if (this.width > this.player.width) {
								this.direction = -1;
							}

							this.setState((byte) 1);
						}
						break;
					// Patrol: each time the counter passes 20 it re-rolls patrol (roll under 55)
					// or a hop. It walks its facing direction and chases on sighting the hero.
					case 1:
						if (this.stateTimer++ > 20) {
							this.stateTimer = 0;
							this.setState(FrameClock.random(100) < 55 ? (byte) 1 : (byte) 10);
						}

						if (this.direction == -1) {
							this.walk(-this.moveSpeed, 0);
							if (FrameClock.inRect(this.player.width, this.player.height,
									this.width - this.sightRange[0], this.height - this.sightRange[1],
									this.sightRange[0] << 1,
									this.sightRange[1] << 1)) {
								if (this.width < this.player.width) {
									this.direction = 1;
								}

								if (this.width > this.player.width) {
									this.direction = -1;
								}

								this.setState((byte) 3);
							}

							if (this.width < 0) {
								this.width = 0;
							}
						} else if (this.direction == 1) {
							this.walk(this.moveSpeed, 0);
							if (FrameClock.inRect(this.player.width, this.player.height,
									this.width - this.sightRange[0], this.height - this.sightRange[1],
									this.sightRange[0] << 1,
									this.sightRange[1] << 1)) {
								if (this.width < this.player.width) {
									this.direction = 1;
								}

								if (this.width > this.player.width) {
									this.direction = -1;
								}

								this.setState((byte) 3);
							}

							if (this.width > MapRenderer.mapWidth) {
								this.width = MapRenderer.mapWidth;
							}
						}
						break;
					// Hands over to the death sequence once the animation has played through.
					case 2:
						if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
							this.dying = true;
						}
						break;
					// Chase: walks toward the hero at double speed. Losing sight sends it to rest,
					// and melee range to wind-up. Once the counter passes 20 it re-rolls patrol or
					// hop.
					case 3:
						if (this.stateTimer++ > 20) {
							this.stateTimer = 0;
							this.setState(FrameClock.random(100) < 55 ? (byte) 1 : (byte) 10);
						} else {
							if (!FrameClock.inRect(this.player.width, this.player.height,
									this.width - this.sightRange[0], this.height - this.sightRange[1],
									this.sightRange[0] << 1,
									this.sightRange[1] << 1)) {
								this.setState((byte) 8);
								break;
							}

							if (this.width < this.player.width) {
								this.direction = 1;
							}

							if (this.width > this.player.width) {
								this.direction = -1;
							}

							// Re-entered every tick so the animation follows any direction change.
							this.setState((byte) 3);
							if (this.width < this.player.width) {
								this.walk(this.moveSpeed << 1, 0);
							} else if (this.width > this.player.width) {
								this.walk(-this.moveSpeed << 1, 0);
							}

							if (FrameClock.rectsIntersect(this.width - this.meleeRange[0], this.height - this.meleeRange[1],
									this.meleeRange[0] << 1, this.meleeRange[1] << 1, this.player.width,
									this.player.height, 1, 1) && !this.player.dying) {
								if (this.width < this.player.width) {
									this.direction = 1;
								}

								if (this.width > this.player.width) {
									this.direction = -1;
								}

								this.setState((byte) 9);
							}
						}
						break;
					// Attack: hits the hero on each overlapping tick, then rests or dashes.
					case 4:
						if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
							this.setState(FrameClock.random(100) < 55 ? (byte) 8 : (byte) 5);
						}

						this.hitPlayer();
						break;
					// Dash: after animation frame 2 it slides 6 pixels per tick in its facing
					// direction while hitting, then rests or jumps.
					case 5:
						if (this.animation.getFrame() > 2) {
							this.moveBy(this.direction * 6, 0);
						}

						if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
							this.setState(FrameClock.random(100) < 65 ? (byte) 8 : (byte) 6);
						}

						this.hitPlayer();
						break;
					// Jump slam: rising steps 9, 8, ..., 2 lift it 44 pixels over 8 ticks, then
					// falling steps grow from 3 until it reaches walkable ground.
					case 6:
						switch (this.attackPhase) {
							case 0:
								--this.attackTimer;
								this.moveBy(0, -this.attackTimer);
								if (this.attackTimer < 3) {
									this.attackPhase = 1;
								}
								break;
							case 1:
								++this.attackTimer;
								this.moveBy(0, this.attackTimer);
								if (Sprite.isWalkable(this.width, this.height)) {
									ScreenShake.startShakeX();
									ScreenShake.startShakeY();
									// snap to the 16-pixel tile grid
									this.height = (this.height) / 16 << 4;
									this.attackTimer = 10;
									this.attackPhase = 0;
									this.setState((byte) 7);
								}
						}
						break;
					// On animation frame 2 the shockwave launches 20 pixels ahead, using the
					// mirrored animation when facing left.
					case 7:
						if (this.animation.getFrame() == 2) {
							this.skillActive = true;
							int skillAnim = 0;
							this.skillX = this.width + 20;
							this.skillY = this.height;
							if (this.direction < 0) {
								skillAnim = 1;
								this.skillX = this.width - 20;
							}

							this.skillSprite.setAnimation(skillAnim);
						}

						if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
							this.setState((byte) 8);
						}
						break;
					// Rest: once the counter passes 30, it faces the hero and picks patrol (roll
					// under 65) or idle.
					case 8:
						if (this.stateTimer++ > 30) {
							this.stateTimer = 0;
							if (this.width < this.player.width) {
								this.direction = 1;
							}

							if (this.width > this.player.width) {
								this.direction = -1;
							}

							this.setState(FrameClock.random(100) < 65 ? (byte) 1 : (byte) 0);
						}
						break;
					// Picks attack on a roll under 65, else dash on a second roll under 65, else
					// jump slam, roughly 65, 23 and 12 percent.
					case 9:
						if (this.stateTimer++ > 5) {
							this.stateTimer = 0;
							this.setState(FrameClock.random(100) < 65 ? (byte) 4 :
									(FrameClock.random(100) < 65 ? (byte) 5 : (byte) 6));
						}
						break;
					// Hop: the same arc as state 6 but drifting 2 pixels per tick toward the
					// facing side. It lands into patrol with no shockwave.
					case 10:
						switch (this.attackPhase) {
							case 0:
								--this.attackTimer;
								this.moveBy(this.direction << 1, -this.attackTimer);
								if (this.attackTimer < 3) {
									this.attackPhase = 1;
								}
								break;
							case 1:
								++this.attackTimer;
								this.moveBy(this.direction << 1, this.attackTimer);
								if (Sprite.isWalkable(this.width, this.height)) {
									ScreenShake.startShakeX();
									ScreenShake.startShakeY();
									this.height = (this.height) / 16 << 4;
									this.attackTimer = 10;
									this.attackPhase = 0;
									this.setState((byte) 1);
								}
						}
						break;
					// Defeat: falls 10 pixels per tick and snaps to the grid on walkable ground,
					// staying in this state.
					case 11:
						this.moveBy(0, 10);
						if (Sprite.isWalkable(this.width, this.height)) {
							this.height = (this.height) / 16 << 4;
						}
						break;
					// Drop-in: falls 12 pixels per tick, shakes the screen on landing and goes
					// inert.
					case 12:
						this.moveBy(0, 12);
						if (Sprite.isWalkable(this.width, this.height)) {
							ScreenShake.startShakeX();
							ScreenShake.startShakeY();
							this.height = (this.height) / 16 << 4;
							this.setState((byte) -2);
						}
						break;
					// Starts the bar intro, then goes inert. State -2 has no case here and only
					// plays the idle animation.
					case 13:
						this.barAnimating = true;
						this.showBar = true;
						this.setState((byte) -2);
				}
			}

			// Keeps x within the map after any move made this tick.
			if (this.width < 0) {
				this.width = 0;
			}

			if (this.width > MapRenderer.mapWidth) {
				this.width = MapRenderer.mapWidth;
			}
		}
	}

	// 自动攻击玩家
	private void hitPlayer() {
		// Repeats every tick the sprites overlap, so a long overlap lands repeated hits.
		if (collides(this.animation, this.player.animation)) {
			this.player.takeHit(this.damage);
			this.player.playRandomAttack();
		}
	}
}
