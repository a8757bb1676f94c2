/*
 * Runs one boss enemy: its state-driven AI, the damage it takes from the hero, its floating damage
 * numbers, HP bar, hit effects, projectile and death sequence. setTarget must run before update or
 * any draw call, because it builds the effect sprites from the hero's sprites and the AI reads the
 * hero's position every frame. Each frame, update syncs the sprite to width/height (used here as
 * the position), applies incoming hits, then advances the AI switch. updateEffects advances the
 * effects and moves the projectile. drawAt, drawOverlayAt and draw render the body, the effects
 * and the HP bar from that shared state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


public final class Monster extends Sprite
{
	// Core references
	private Hero target;
	/**
	 * Base horizontal step; approach passes double this to wander, which applies it only on even
	 * ticks.
	 */
	private int moveSpeed = 1;

	// HP bar animation
	private Image hpBarImage;
	private boolean showHpBar;
	/**
	 * HP value the bar shows while it fills in; it starts at 0 so the bar grows from empty after
	 * the intro state.
	 */
	private int displayedHp = 0;
	/**
	 * Per-frame growth of displayedHp; it gains 200 each frame, so the fill speeds up.
	 */
	private int hpBarSpeed;
	private boolean hpBarAnimating;

	// AI state
	private byte state = 0;  // IDLE
	/**
	 * Shared counter for all timed states; setState does not reset it, so a state entered without
	 * a reset picks up the previous count.
	 */
	private int stateTimer = 0;

	// Combat effect sprites
	private boolean dustEffectActive;
	private boolean slashEffectActive;
	private boolean biteEffectActive;
	private boolean hitEffectActive;
	private AnimatedSprite dustSprite;
	private AnimatedSprite slashSprite;
	private AnimatedSprite biteSprite;
	private AnimatedSprite hitSprite;
	private AnimatedSprite deathSprite;
	private boolean dying;

	// Effect offsets
	private int dustOffsetX;
	private int dustOffsetY;
	private int effectX;
	private int effectY;

	// Projectile (state 6)
	private AnimatedSprite projectileSprite;
	/**
	 * Only one projectile exists; firing again while it is active moves it back to the muzzle.
	 */
	private boolean projectileActive;
	private int projectileX;
	private int projectileY;
	private int projectileDirection;

	// Attack range offsets [w, h]
	private final short[] attackRange = {130, 60};
	/**
	 * Half-extents of the contact box, 100 by 60 centred on the monster; the hero is tested as a
	 * 1x1 point against it.
	 */
	private final short[] contactRange = {50, 30};

	// Floating damage numbers array [type,x,y,timer,damage]
	private int[][] hitSlots;

	/**
	 * Starts hidden in the idle state; the monster shows only when state 7 is set.
	 */
	public Monster(int tileY, int unused, int startX, int startY)
	{
		super(tileY, -13, startX, startY);

		this.animation = new AnimatedSprite(
			Resources.getBoss4SpritePath(),
			Resources.getBoss4Image()
		);
		this.animation.setPosition(startX, startY);

		projectileSprite = new AnimatedSprite("/spritex/bo.sprite", "/spritex/bo.png");
		hpBarImage = Resources.getBloodIconImage();

		visible = false;
		// Matches the 90000 divisor in draw, so full health gives a 176 px HP bar.
		health = 90000;
		damage = 9;
		direction = -1;
		setState((byte) 0);

		hitSlots = new int[10][5];
		for (int i = 0; i < hitSlots.length; i++)
		{
			// Each slot's timer starts at 8, the rise speed that drawAt counts down.
			hitSlots[i][3] = 8;
		}
	}

	public final void setTarget(Hero target)
	{
		this.target = target;
		// The effect sprites are copies of the hero's attack and crit sprites, so these effects
		// look like the hero's hits.
		dustSprite = new AnimatedSprite(this.target.attackSprite1);
		slashSprite = new AnimatedSprite(this.target.attackSprite2);
		biteSprite = new AnimatedSprite(this.target.attackSprite3);
		hitSprite = new AnimatedSprite(this.target.critSprite);
		deathSprite = new AnimatedSprite("/spritex/npc_dead.sprite", Resources.getDeadNpcImage());

		// Face the target
		if (width < this.target.width) direction = 1;
		if (width > this.target.width) direction = -1;
		
		setState((byte) 0);
	}

	public final void drawAt(Graphics g, int offsetX, int offsetY)
	{
		if (!visible)
		{
			return;
		}
		if (animation != null && !dying)
		{
			animation.draw(g, width + offsetX, height + offsetY);
			
			Monster mon = this;
			
			if (mon.hitSlots != null)
			{
				for (int i = 0; i < mon.hitSlots.length; i++)
				{
					if (mon.hitSlots[i][0] != 0)
					{
						// Raises the number by the timer, then lowers the timer, so the rise is
						// 8+7+…+0 = 36 px over 9 drawn frames.
						mon.hitSlots[i][2] -= mon.hitSlots[i][3]--;
						GameScreen.drawNumber(g, mon.hitSlots[i][1], mon.hitSlots[i][2] - (mon.radius << 1),
								mon.hitSlots[i][4], mon.hitSlots[i][0]);
						if (mon.hitSlots[i][3] < 0)
						{
							// The timer reaching -1 frees the slot and restores the starting speed
							// for the next hit.
							mon.hitSlots[i][0] = 0;
							mon.hitSlots[i][3] = 8;
						}
					}
				}
			}
		}
		if (dying)
		{
			deathSprite.draw(g, width + offsetX, height + offsetY);
		}
	}

	public final void draw(Graphics g)
	{
		if (showHpBar)
		{
			g.drawImage(hpBarImage, 11, 260, 20);
			g.setColor(250, 0, 0);

			// Bar width scales linearly: 45000 health draws 88 px.
			int hpWidth = health * 176 / 90000;
			if (hpBarAnimating)
			{
				// Cumulative fill after n frames is 100·n·(n+1), so it passes 90000 after 30
				// frames (93000) and snaps to the real health.
				hpBarSpeed += 200;
				displayedHp += hpBarSpeed;
				if (displayedHp > health)
				{
					displayedHp = health;
					hpBarAnimating = false;
				}
				hpWidth = displayedHp * 176 / 90000;
			}
			g.fillRect(23, 270, hpWidth, 7);
		}
	}

	// Sets the AI state and picks the matching animation, mirrored when facing left
	public final void setState(byte newState)
	{
		// With no animation the state is not even stored, so every later state check sees the old
		// value.
		if (animation == null) return;
		
		state = newState;
		int h = 0;
		// Animations come in pairs: the even index faces right and the next one faces left.
		if (direction < 0) h = 1;

		switch (state)
		{
			case 0:  // IDLE
			case -2: // INACTIVE (reuse idle anim)
			case 8:  // PAUSE (reuse idle anim)
			case 9:  // WIND-UP (reuse idle anim)
			case 10: // INTRO (reuse idle anim)
				animation.setAnimation(h + 0);
				return;
				
			case 1: // MOVE
			case 3: // APPROACH
				animation.setAnimation(h + 2);
				return;
				
			case 2: // DIE
				animation.setAnimation(h + 4);
				return;
				
			case 4: // ATTACK
				animation.setAnimation(h + 6);
				return;
				
			case 5: // SECOND ATTACK
				animation.setAnimation(h + 8);
				return;
				
			case 6: // MAGIC
				animation.setAnimation(h + 10);
				return;
				
			case 7: // APPEAR
				// The only state change that makes a hidden monster visible.
				visible = true;
				animation.setAnimation(h + 12);
				return;
				
			case 11: // DEFEATED
				showHpBar = false;
				// Defeat hides the HP bar and moves the game on through selectStep(1).
				GameCanvas.game.selectStep(1);
				animation.setAnimation(h + 0);
				return;
				
			default:
				return;
		}
	}

	// Collision between two sprites
	private static boolean overlaps(AnimatedSprite attacker, AnimatedSprite monster)
	{
		return attacker.collidesWith(monster, 0, 1, 1);
	}

	// Wander every 2 frames
	private void wander(int dx, int dy)
	{
		// Only dx is applied, and only on even FrameClock ticks, so the real speed is half the
		// requested step.
		if (FrameClock.ticks % 2 == 0)
		{
			width += dx;
		}
	}

	// Hit monster: base power plus attack bonus and random variation; crits add 10-25%
	private void takeDamage(int hitPower, boolean isCrit)
	{
		ScreenShake.startShakeX();
		ScreenShake.startShakeY();

		// The boost table is indexed from attackPower 1, so attackPower must be at least 1.
		int damage = hitPower + 10 * GameData.attackBoosts[target.attackPower - 1] + FrameClock.randomRange(-100, 101);
		if (isCrit)
		{
			// Integer percentage: a 1000-point hit with a roll of 20 becomes 1200.
			damage += damage * FrameClock.randomRange(10, 25) / 100;
		}
		health -= damage;
		if (health <= 0)
		{
			// Faces the hero before the defeat state so the defeat animation uses the right
			// mirrored index.
			if (width < target.width) direction = 1;
			if (width > target.width) direction = -1;
			setState((byte) 11);  // DEFEATED
		}
		// Show floating damage number
		if (ScriptPlayer.enabled)
		{
			return;
		}
		// Reached only when ScriptPlayer.enabled is false; health is lost in either case, but only
		// here is the combo counted and the number shown.
		GameScreen.addCombo();
		// A hit is shown in the first free slot; with all 10 slots busy the number is dropped.
		for (int i = 0; i < hitSlots.length; i++)
		{
			if (hitSlots[i][0] == 0)
			{
				hitSlots[i][0] = isCrit ? 2 : 1;
				hitSlots[i][1] = width + MapRenderer.cameraX;
				// Stored in screen coordinates, so drawAt draws it without the camera offset
				// passed to the body.
				hitSlots[i][2] = Math.abs(height + MapRenderer.cameraY - (radius << 1));
				hitSlots[i][4] = damage;
				return;
			}
		}
	}

	// Start a hit effect matching the hero's current attack state
	private void showHitEffect(int attackStyle)
	{
		switch (target.state)
		{
			// Attack states 5,8,9,25,27: show dust cloud at a random offset near the monster
			case 25:
			case 27:
			case 5:
			case 9:
			case 8:
				dustEffectActive = true;
				dustSprite.setFrame(0);
				dustOffsetX = FrameClock.randomRange(-4, 4);
				dustOffsetY = FrameClock.randomRange(-12, 2);
				break;
			// Other attack states (6,7,10,11,13-16,19,20,22-24,26): play slash or bite effect
			case 6:
			case 19:
			case 23:
			case 14:
			case 26:
			case 13:
			case 15:
			case 16:
			case 24:
			case 11:
			case 10:
			case 22:
			case 7:
			case 20:
				// Only results 0 and 1 start an effect. Each of the two effects is refused while
				// the other plays, so they never overlap.
				switch (FrameClock.randomRange(0, 2))
				{
					case 0:
						if (!biteEffectActive)
						{
							slashEffectActive = true;
							slashSprite.setAnimation(0);
							slashSprite.setFrame(0);
						}
						break;
					case 1:
						if (!slashEffectActive)
						{
							biteEffectActive = true;
							biteSprite.setAnimation(0);
							biteSprite.setFrame(0);
						}
						break;
				}
				// The position is captured at hit time, so slash and bite stay where the hit
				// landed even if the monster moves.
				effectX = width;
				effectY = height - radius;
				break;
		}
	}

	// Draw all combat effects
	public final void drawOverlayAt(Graphics g, int offsetX, int offsetY)
	{
		// Dust cloud
		if (dustEffectActive)
		{
			dustSprite.draw(g, width + offsetX + dustOffsetX,
						 height + offsetY - radius + dustOffsetY);
		}

		// Slash effect
		if (slashEffectActive)
		{
			slashSprite.draw(g, effectX + offsetX, effectY + offsetY - 14);
		}

		// Bite effect
		if (biteEffectActive)
		{
			biteSprite.draw(g, effectX + offsetX, effectY + offsetY - 14);
		}

		// Critical hit effect
		if (hitEffectActive)
		{
			// Reuses the dust offsets and lifts by one more radius, so the crit effect sits above
			// the dust cloud.
			hitSprite.draw(g, width + offsetX + dustOffsetX,
						 height + offsetY - radius + dustOffsetY - radius);
		}

		// Projectile
		if (projectileActive)
		{
			projectileSprite.draw(g, projectileX + offsetX, projectileY + offsetY);
		}
	}

	// Advance all combat effect animations
	public final void updateEffects()
	{
		// Advance dust animation, end when last frame
		if (dustEffectActive)
		{
			dustSprite.nextFrame();
			// An effect ends once it reaches its last frame after advancing.
			if (dustSprite.getFrame() == dustSprite.getFrameCount() - 1)
			{
				dustEffectActive = false;
			}
		}

		// Advance slash animation, end when last frame
		if (slashEffectActive)
		{
			slashSprite.nextFrame();
			if (slashSprite.getFrame() == slashSprite.getFrameCount() - 1)
			{
				slashEffectActive = false;
			}
		}

		// Advance bite animation, end when last frame
		if (biteEffectActive)
		{
			biteSprite.nextFrame();
			if (biteSprite.getFrame() == biteSprite.getFrameCount() - 1)
			{
				biteEffectActive = false;
			}
		}

		// Advance hit animation, end when last frame
		if (hitEffectActive)
		{
			hitSprite.nextFrame();
			if (hitSprite.getFrame() == hitSprite.getFrameCount() - 1)
			{
				hitEffectActive = false;
			}
		}

		// Move projectile and check for a hit on the target
		if (projectileActive)
		{
			// 7 px per updateEffects call in the facing stored at launch, not the monster's
			// current facing.
			if (projectileDirection == -1)
			{
				projectileX -= 7;
			}
			else if (projectileDirection == 1)
			{
				projectileX += 7;
			}

			Monster mon = this;

			// Tested on every call, so the hero takes knockback each frame the projectile overlaps
			// them, and the projectile keeps going.
			if (overlaps(mon.projectileSprite, mon.target.animation))
			{
				mon.target.knockBack(mon.damage);
				mon.target.startCritEffect();
			}

			mon.projectileSprite.nextFrame();
			mon.projectileSprite.setPosition(mon.projectileX, mon.projectileY);
			
			// Cleanup projectile if out of bounds
			if (mon.projectileSprite.getX() < -30 || mon.projectileSprite.getX() > MapRenderer.mapWidth + 30)
			{
				// Freed 30 px past either map edge, measured from the sprite's own position.
				mon.projectileActive = false;
			}
		}
	}

	public final void update()
	{
		if (!visible)
		{
			return;
		}
		if (animation != null)
		{
			// The sprite follows width/height each frame, so AI moves show up on the next update.
			animation.setPosition(width, height);
			animation.nextFrame();

			Monster mon = this;

			// Death animation: spawn particles, then remove from entity list when finished
			if (mon.dying)
			{
				mon.deathSprite.nextFrame();
				mon.deathSprite.setPosition(mon.width, mon.height - 3);
				
				// Spawn particles on frame 2
				if (mon.deathSprite.getFrame() == 2)
				{
					
					// Particles spawn while the death sprite is on frame 2, flung opposite to the
					// monster's facing.
					int bloodLimit = FrameClock.randomRange(2, 4);
					for (int i = 0; i < bloodLimit; i++)
					{
						main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, mon.width, mon.height, (byte) 0, -mon.direction);
					}

					int debrisLimit = FrameClock.randomRange(3, 6);
					for (int i = 0; i < debrisLimit; i++)
					{
						main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, mon.width, mon.height, (byte) 1, -mon.direction);
					}
				}

				// On the last death frame the monster hides, GameState.blocked is cleared, and
				// every entity with this id leaves ActorList.
				if (mon.deathSprite.getFrame() >= mon.deathSprite.getFrameCount() - 1)
				{
					GameState.blocked = false;
					mon.dying = false;
					mon.deathSprite.setFrame(0);
					mon.visible = false;
					
					int uid = mon.id;
					try
					{
						int k = 0;
						while (k < ActorList.entities.size())
						{
							int otherUid = ((Sprite) ActorList.entities.elementAt(k)).id;
							
							if (uid == otherUid)
							{
								ActorList.entities.removeElementAt(k);
							}
							k++;
						}
					}
					catch (Exception e)
					{
						String strrr = "删除角色出错";
					}
				}
			}

			// Hero attacking this monster
			Monster npc = mon;
			if (npc.health > 0)
			{
				boolean isCrit = false;
				
				// While the hero is in a busy state, only states 25 and 27 deal damage, and only
				// when the monster is on screen.
				if (Hero.busy)
				{
					switch (npc.target.state)
					{
						case 25:
						case 27:
							if (npc.width + MapRenderer.cameraX > 0 && npc.width + MapRenderer.cameraX < Screen.width)
							{
								if (npc.height + MapRenderer.cameraY <= 0 || npc.height + MapRenderer.cameraY >= Screen.height + 20)
								{
									break;
								}
								
								// Damage lands on even hero animation frames only, so a long move
								// hits several times; the monster's animation is restarted to show
								// the hit.
								if (npc.target.animation.getFrame() % 2 == 0)
								{
									if (FrameClock.random(100) > 60)
									{
										npc.hitEffectActive = true;
										npc.hitSprite.setFrame(0);
										ScreenShake.showSprite = true;
										isCrit = true;
									}
									
									npc.showHitEffect(0);
									npc.animation.setFrame(0);
									npc.takeDamage(npc.target.baseDamage, isCrit);
								}
							}
							break;
					}
				}
				else if (overlaps(npc.target.animation, npc.animation))
				{
					// Hero melee hits monster
					if (FrameClock.random(100) > 85)
					{
						npc.hitEffectActive = true;
						npc.hitSprite.setFrame(0);
						ScreenShake.showSprite = true;
						isCrit = true;
					}
					npc.showHitEffect(0);
					npc.takeDamage(npc.target.baseDamage, isCrit);
				}
				// A skill hits only while skillActive is set and the effect's left edge is on
				// screen.
				if (npc.target.skillEffect != null && npc.target.skillEffect.getX() + MapRenderer.cameraX > 0 && npc.target.skillEffect.getX() + MapRenderer.cameraX < Screen.width
						&& overlaps(npc.target.skillEffect, npc.animation) && npc.target.skillActive)
				{
					if (FrameClock.random(100) > 85)
					{
						npc.hitEffectActive = true;
						npc.hitSprite.setFrame(0);
						ScreenShake.showSprite = true;
						isCrit = true;
					}
					npc.showHitEffect(0);
					// Skill hits also set a 2-frame hitStop, which melee hits do not.
					GameData.hitStop = 2;
					npc.takeDamage(npc.target.baseDamage, isCrit);
				}
			}

			Monster ai = this;
			
			// State-driven AI
			if (ai.animation != null)
			{
				// AI transitions are checked after damage, so a hit that drops health to 0 has
				// already moved the monster to state 11.
				switch (ai.state)
				{
					// Defeated: do nothing
					case 11:
						return;
					// Idle: face hero, approach if close
					case 0:
						// Contact → wind-up (9)
						if (FrameClock.rectsIntersect(ai.width - ai.contactRange[0], ai.height - ai.contactRange[1], ai.contactRange[0] << 1, ai.contactRange[1] << 1, ai.target.width, ai.target.height, 1, 1) && !ai.target.dying)
						{
							if (ai.width < ai.target.width) ai.direction = 1;
							if (ai.width > ai.target.width) ai.direction = -1;
							// Contact takes priority over range, so an adjacent hero always
							// triggers the wind-up, unless the hero is dying.
							ai.setState((byte) 9);
						}
						// Hero in range → approach (3)
						else if (FrameClock.inRect(ai.target.width, ai.target.height, ai.width - ai.attackRange[0], ai.height - ai.attackRange[1], ai.attackRange[0] << 1, ai.attackRange[1] << 1))
						{
							if (ai.width < ai.target.width) ai.direction = 1;
							if (ai.width > ai.target.width) ai.direction = -1;
							ai.setState((byte) 3);
						}
						else if (ai.stateTimer++ > 30)
						{
							ai.stateTimer = 0;
							if (ai.width < ai.target.width) ai.direction = 1;
							if (ai.width > ai.target.width) ai.direction = -1;
							// With no hero nearby, every 31 idle frames it rolls: random(100)
							// below 75 walks, otherwise it casts magic.
							ai.setState(FrameClock.random(100) < 75 ? (byte) 1 : (byte) 6);
						}
						break;

					// Move: wander until hero is in range → approach (3)
					case 1:
						if (ai.stateTimer++ > 30)
						{
							ai.stateTimer = 0;
							// Re-entering state 1 keeps walking in the same direction; only
							// another roll into 6 leaves it by timer.
							ai.setState(FrameClock.random(100) < 75 ? (byte) 1 : (byte) 6);
						}
						if (ai.direction == -1)
						{
							ai.wander(-ai.moveSpeed, 0);
							if (FrameClock.inRect(ai.target.width, ai.target.height, ai.width - ai.attackRange[0], ai.height - ai.attackRange[1], ai.attackRange[0] << 1, ai.attackRange[1] << 1))
							{
								if (ai.width < ai.target.width) ai.direction = 1;
								if (ai.width > ai.target.width) ai.direction = -1;
								ai.setState((byte) 3);
							}
							// Position is clamped to 0..mapWidth after each step.
							if (ai.width < 0) ai.width = 0;
						}
						else if (ai.direction == 1)
						{
							ai.wander(ai.moveSpeed, 0);
							if (FrameClock.inRect(ai.target.width, ai.target.height, ai.width - ai.attackRange[0], ai.height - ai.attackRange[1], ai.attackRange[0] << 1, ai.attackRange[1] << 1))
							{
								if (ai.width < ai.target.width) ai.direction = 1;
								if (ai.width > ai.target.width) ai.direction = -1;
								ai.setState((byte) 3);
							}
							if (ai.width > MapRenderer.mapWidth) ai.width = MapRenderer.mapWidth;
						}
						break;

					// Die: wait for anim end then start the death animation
					case 2:
						if (ai.animation.getFrame() >= ai.animation.getFrameCount() - 1)
						{
							ai.dying = true;
						}
						break;

					// Approach: move toward hero at 2x speed, wind up on contact
					case 3:
						if (ai.stateTimer++ > 20)
						{
							ai.stateTimer = 0;
							ai.setState(FrameClock.random(100) < 85 ? (byte) 3 : (byte) 6);
						}
						else if (!FrameClock.inRect(ai.target.width, ai.target.height, ai.width - ai.attackRange[0], ai.height - ai.attackRange[1], ai.attackRange[0] << 1, ai.attackRange[1] << 1))
						{
							// Leaving the 260x120 box drops to the pause state, which later
							// decides between walking and idling.
							ai.setState((byte) 8);
						}
						else
						{
							if (ai.width < ai.target.width) ai.direction = 1;
							if (ai.width > ai.target.width) ai.direction = -1;
							ai.setState((byte) 3);

							if (ai.width < ai.target.width)
							{
								// Double step, but wander applies it only every other tick, so
								// approach moves about 1 px per frame.
								ai.wander(ai.moveSpeed << 1, 0);
							}
							else if (ai.width > ai.target.width)
							{
								ai.wander(-ai.moveSpeed << 1, 0);
							}

							// Contact → wind-up
							if (FrameClock.rectsIntersect(ai.width - ai.contactRange[0], ai.height - ai.contactRange[1], ai.contactRange[0] << 1, ai.contactRange[1] << 1, ai.target.width, ai.target.height, 1, 1) && !ai.target.dying)
							{
								if (ai.width < ai.target.width) ai.direction = 1;
								if (ai.width > ai.target.width) ai.direction = -1;
								ai.setState((byte) 9);
							}
						}
						break;

					// Attack: wait for anim end, then pause or second attack
					case 4:
						if (ai.animation.getFrame() >= ai.animation.getFrameCount() - 1)
						{
							// random(100) below 75 pauses, otherwise it chains into the second
							// attack.
							ai.setState(FrameClock.random(100) < 75 ? (byte) 8 : (byte) 5);
						}
						// Checked every frame of the attack, so the hero takes damage on each
						// frame the sprites overlap.
						ai.hitPlayer();
						break;

					// Second attack: wait for anim end, then pause or magic
					case 5:
						if (ai.animation.getFrame() >= ai.animation.getFrameCount() - 1)
						{
							ai.setState(FrameClock.random(100) < 85 ? (byte) 8 : (byte) 6);
						}
						ai.hitPlayer();
						break;

					// Magic attack: fire projectile at frame 3
					case 6:
						// Fires while the animation is on frame 3, launching 20 px ahead of the
						// facing side, with the sprite mirrored to match.
						if (ai.animation.getFrame() == 3)
						{
							ai.projectileActive = true;
							ai.projectileX = ai.width + 20;
							ai.projectileY = ai.height;
							int h = 0;

							if (ai.direction < 0)
							{
								h = 1;
								ai.projectileX = ai.width - 20;
							}
							ai.projectileDirection = ai.direction;
							ai.projectileSprite.setPosition(ai.projectileX, ai.projectileY);
							ai.projectileSprite.setAnimation(h);
						}
						if (ai.animation.getFrame() >= ai.animation.getFrameCount() - 1)
						{
							ai.setState((byte) 8);
						}
						break;

					// Appear: on last frame switch to the inactive state
					case 7:
						if (ai.animation.getFrame() >= ai.animation.getFrameCount() - 1)
						{
							// State -2 has no case below, so the monster stays inactive until
							// setState is called from outside.
							ai.setState((byte) -2);
						}
						break;

					// Pause: after a short wait, face hero and move or idle
					case 8:
						if (ai.stateTimer++ > 10)
						{
							ai.stateTimer = 0;
							if (ai.width < ai.target.width) ai.direction = 1;
							if (ai.width > ai.target.width) ai.direction = -1;
							// random(100) below 65 walks, otherwise it returns to idle.
							ai.setState(FrameClock.random(100) < 65 ? (byte) 1 : (byte) 0);
						}
						break;

					// Wind-up: after a short wait, pick an attack at random
					case 9:
						if (ai.stateTimer++ > 3)
						{
							ai.stateTimer = 0;
							// Split: 50% first attack, 32.5% second attack (65% of the rest),
							// 17.5% magic.
							ai.setState(FrameClock.random(100) < 50 ? (byte) 4 : (byte) (FrameClock.random(100) < 65 ? (byte) 5 : (byte) 6));
						}
						break;

					// Intro: activate HP bar
					case 10:
						// Turns on the HP bar fill and parks the monster in state -2 in the same
						// frame.
						ai.hpBarAnimating = true;
						ai.showHpBar = true;
						ai.setState((byte) -2);
						break;
				}
			}
		}
	}

	// Monster melee hit on the hero
	private void hitPlayer()
	{
		// Damage is applied together with a random attack reaction on the hero.
		if (overlaps(animation, target.animation))
		{
			target.takeHit(damage);
			target.playRandomAttack();
		}
	}
}
