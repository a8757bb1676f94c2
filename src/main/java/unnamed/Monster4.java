/*
 * An enemy that waits unseen-by-logic until the bound hero enters a box around it, then runs a
 * per-update state machine in update() for patrolling, chasing, attacking, being knocked back,
 * falling, dying and respawning. Its position lives in the inherited width (x) and height (y)
 * fields, which every movement, hit test and draw call reads. bindTarget must run before update,
 * takeDamage or showHitEffect, since those read the hero and the effect sprites it creates. drawAt
 * draws the body, the death animation and the floating damage numbers. drawOverlayAt and
 * updateEffects draw and advance the short hit effects that the hit checks in update turn on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Monster4 extends Sprite {
	/**
	 * Current state. It is only changed through setState, which also picks the matching animation;
	 * states 4 and 8 have no named constant.
	 */
	private byte state;
	public static final byte STATE_IDLE = 0, STATE_WALK = 1, STATE_CHASE = 2, STATE_ATTACK = 3, STATE_WALK_2 = 5, STATE_WALK_3 = 6, STATE_KNOCKBACK = 7, STATE_DEAD = 9, STATE_JUMP = 10, STATE_START_ATTACK = 11, STATE_ATTACK_PREPARED = 12, STATE_PLAYER_DEAD = 13;
	/**
	 * Counts updates spent in STATE_START_ATTACK before the attack begins; state 4 clears it, so a
	 * hit during the wind-up starts the count again.
	 */
	private int waitTimer;
	/**
	 * Patrol range set by setPatrolBounds: [0] is the left edge (x - 25), [1] the y it was set at,
	 * [2] the width 50, so the monster patrols x - 25 .. x + 25.
	 */
	private final int[] patrolBounds = new int[3];
	/**
	 * Shared by STATE_IDLE (wanders after more than 100 updates) and STATE_PLAYER_DEAD (leaves
	 * after more than 60); each clears it on leaving.
	 */
	private int stateTimer;
	/**
	 * Half extents of the chase box, so the box is 120 by 50 centred on the monster. It is used
	 * both to activate the monster and to start a chase.
	 */
	private final short[] chaseBox = {60, 25};
	/**
	 * Half extents of the attack box, 60 by 40 centred on the monster; the hero point inside it
	 * starts STATE_START_ATTACK.
	 */
	private final short[] attackBox = {30, 20};
	/**
	 * y saved when a hit lands outside knockback; on landing, the patrol range is moved only if
	 * the landing y differs.
	 */
	private int lastGroundY;
	
	/**
	 * Each flag keeps its effect sprite drawn by drawOverlayAt and advanced by updateEffects until
	 * it reaches its last frame.
	 */
	private boolean hasSlashEffect,hasBlowEffect,hasDustEffect,hasGroundEffect,hasHitEffect;
	private AnimatedSprite slashSprite;
	private AnimatedSprite blowSprite;
	private AnimatedSprite dustSprite;
	private AnimatedSprite groundSprite;
	private AnimatedSprite hitSprite;
	private AnimatedSprite deadSprite;
	
	
	/**
	 * Knockback arc: knockbackStep is the sideways push, which shrinks from 9 to 1, and
	 * knockbackSpeed is the rise, which drops by one per update and goes negative to fall.
	 */
	private int knockbackStep = 9,knockbackStepMax = 6,knockbackSpeed = knockbackStepMax;
	/**
	 * Random jitter for the slash and ground effects, rolled in showHitEffect.
	 */
	private int effectOffsetX,effectOffsetY;
	/**
	 * Position saved at hit time for the blow and dust effects, so they stay where the hit landed
	 * while the monster moves.
	 */
	private int effectX,effectY;
	private Hero target;
	
	/**
	 * Updates spent in STATE_ATTACK_PREPARED; cleared only when it reaches 30, so an interrupted
	 * wait carries its count into the next one.
	 */
	private int attackFrames = 0;
	/**
	 * False until the hero enters the chase box; while false, update only watches for that and
	 * drawAt draws nothing.
	 */
	public boolean activated = false;
	/**
	 * While true, drawAt shows deadSprite instead of the body and damage numbers.
	 */
	private boolean playingDeath;
	/**
	 * Counts updates while invisible, and in state 14, up to the respawn at more than 250.
	 */
	private int idleTimer = 0;
	// each entry: kind (0 = free, 1 = normal, 2 = critical), x, y, rise speed, value
	private int[][] damageNumbers;
	private boolean respawning;
	private int spawnX,spawnY;
	
	/**
	 * The health argument is overwritten by reset2, which sets 10000.
	 */
	public Monster4(byte type,int x, int y, int health) {
		super(type, x, y, health);
		animation = new AnimatedSprite(Resources.getMonster1SpritePath(),Resources.getMonster1Image());
		animation.setPosition(y, health);
		reset2();
	}
	/**
	 * Puts the monster back to its starting values. The current position becomes the spawn point
	 * and the patrol centre, facing left, and all ten damage-number slots are freed with their
	 * rise speed restored to 8.
	 */
	private void reset2(){
		this.health = 10000;
		this.damage = 3;
		this.direction = -1;
		spawnX = width;
		spawnY = height;
		setState(STATE_IDLE);
		this.setPatrolBounds(width, this.height);
		damageNumbers = new int[10][5];
		for(int i=0;i<damageNumbers.length;i++){
			damageNumbers[i][3] = 8;
		}
	}
	
	/**
	 * Must be called before the first update, since the hit logic reads the hero's state and
	 * animation and needs these effect sprites. The slash, blow, dust and ground effects are built
	 * from the hero's own attack sprites.
	 */
	public final void bindTarget(Hero hero) {
		this.target = hero;
		this.slashSprite = new AnimatedSprite(target.attackSprite1);
		this.blowSprite = new AnimatedSprite(target.attackSprite2);
		this.dustSprite = new AnimatedSprite(target.attackSprite3);
		this.groundSprite = new AnimatedSprite(target.critSprite);
		this.hitSprite = new AnimatedSprite(Resources.getBloodSpritePath(),Resources.getBloodImage());
		deadSprite = new AnimatedSprite("/spritex/npc_dead.sprite",Resources.getDeadNpcImage());
	}

	/**
	 * Draws nothing until the monster is visible and activated. During the death animation, only
	 * deadSprite is drawn.
	 */
	public final void drawAt(Graphics graphics, int offsetX, int offsetY) {
		if(!visible)return;
		if(!activated)return;
		if (this.animation != null && !playingDeath) {
			this.animation.draw(graphics, this.width + offsetX, this.height + offsetY);
			if (damageNumbers != null) {
				for (int i = 0; i < damageNumbers.length; i++) {
					// Traced from a rise speed of 8, the number moves up 8+7+...+0 = 36 pixels
					// over nine draws. When the speed then drops to -1 the slot is freed. The
					// motion is tied to draw calls, not to update calls.
					if (damageNumbers[i][0] != 0) {
						// the number rises with a slowing speed until it expires
						damageNumbers[i][2] -= damageNumbers[i][3]--;
						// The stored x and y are screen coordinates taken at hit time, so the
						// number does not follow the camera or the monster.
						GameScreen.drawNumber(graphics, damageNumbers[i][1], damageNumbers[i][2] - (radius << 1), damageNumbers[i][4], damageNumbers[i][0]);
						if (damageNumbers[i][3] < 0) {
							damageNumbers[i][0] = 0;
							damageNumbers[i][3] = 8;
						}
					}
				}
			}
		}
		if (playingDeath) {
			this.deadSprite.draw(graphics, this.width + offsetX, this.height + offsetY);
		}
	}

	/**
	 * Facing is taken from direction at the moment of the call, so callers set direction first.
	 * Even animation indices face right and odd ones face left: for example, STATE_WALK with
	 * direction -1 plays animation 3. States with no case keep the previous animation.
	 */
	public final void setState(byte newState) {
		if (this.animation == null) return;
		this.state = newState;
		int animOffset = 0;
		if (this.direction < 0) animOffset = 1;
		switch (this.state) {
		case STATE_IDLE:
		case STATE_WALK_3:
		case STATE_START_ATTACK:
		case STATE_PLAYER_DEAD:
			this.animation.setAnimation(0 + animOffset);
			break;
		case STATE_WALK:
		case STATE_CHASE:
		case STATE_WALK_2:
			this.animation.setAnimation(2 + animOffset);
			break;
		case STATE_ATTACK:
			this.animation.setAnimation(10 + animOffset);
			break;
		case 4:
			this.animation.setAnimation(4 + animOffset);
			break;
		case STATE_KNOCKBACK:
			this.animation.setAnimation(6 + animOffset);
			break;
		case 8:
			this.animation.setAnimation(12 + animOffset);
			break;
		case STATE_DEAD:
			this.animation.setAnimation(8 + animOffset);
			break;
		case STATE_JUMP:
			this.animation.setAnimation(14 + animOffset);
			break;
		case STATE_ATTACK_PREPARED:
			this.animation.setAnimation(8 + animOffset);
			break;
		}
	}

	private static boolean collides(AnimatedSprite sprite0, AnimatedSprite sprite1) {
		return sprite0.collidesWith(sprite1, 0, 1, 1);
	}

	/**
	 * Called with the current position, so the 50-wide range is centred on x.
	 */
	private void setPatrolBounds(int x, int y) {
		this.patrolBounds[0] = x - 25;
		this.patrolBounds[1] = y;
		this.patrolBounds[2] = 50;
	}

	// moves horizontally on every second frame only
	private void walkX(int dt, int dirY) {
		if (FrameClock.ticks % 2 == 0) {
			this.width += dt;
		}
	}

	private void moveBy(int x, int y) {
		this.width += x;
		this.height += y;
	}

	/**
	 * Worked example: damage 100 with an attack boost of 3 gives 130 plus a roll from
	 * randomRange(-100, 101). A crit adds 10 to 25 percent of that total by integer division, so
	 * 200 with a roll of 20 becomes 240.
	 */
	public final void takeDamage(int damage, boolean hasCrit) {
		ScreenShake.startShakeX();
		ScreenShake.startShakeY();
	
		
		int total = damage + (10 * GameData.attackBoosts[target.attackPower - 1]) + FrameClock.randomRange(-100, 101);
		
		if (hasCrit) {
			total += (total * FrameClock.randomRange(10, 25)) / 100;
		}
		health -= total;
		// Health at or below zero only starts a knockback; the death state is entered when that
		// knockback lands.
		if (health <= 0) {
			setState(STATE_KNOCKBACK);
		}
		// During script playback the damage is still applied, but no combo or number is shown.
		if(ScriptPlayer.enabled)return;
		GameScreen.addCombo();
		// Uses the first free of the ten slots. If all are busy, the hit shows no number.
		for(int i=0;i<damageNumbers.length;i++){
			if(damageNumbers[i][0] == 0){
				damageNumbers[i][0] = hasCrit ?  2 : 1;
				damageNumbers[i][1] = width + MapRenderer.cameraX;
				damageNumbers[i][2] = Math.abs (height + MapRenderer.cameraY - (radius << 1));
				damageNumbers[i][4] = total;
			return;
			}
		}
	}


	/**
	 * animIndex is the facing chosen by the caller (0 for hero on the left, 1 on the right) and
	 * picks the blow or dust animation. Hero states not listed below only get the blood effect
	 * added at the end.
	 */
	private void showHitEffect(int animIndex) {
		switch (target.state) {
		case 5:
		case 8:
		case 9:
		case 25:
		case 27:
			hasSlashEffect = true;
			this.slashSprite.setFrame(0);
			// The slash is drawn at the monster's live position plus this jitter.
			effectOffsetX = FrameClock.randomRange(-4, 4);
			effectOffsetY = FrameClock.randomRange(-12, 2);	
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
			// Rolls blow or dust, but only when the other one is not already playing, so at most
			// one of the two runs; other roll values add neither.
			int rand = FrameClock.randomRange(0, 2);
			switch (rand) {
			case 0:
				if(!hasDustEffect){
					hasBlowEffect = true;
					this.blowSprite.setAnimation(animIndex);
					this.blowSprite.setFrame(0);
				}
				break;
			case 1:
				if(!hasBlowEffect){
					hasDustEffect = true;
					this.dustSprite.setAnimation(animIndex);
					this.dustSprite.setFrame(0);
				}
				break;
			default:
				
			}
	
				effectX = width;
				effectY = height - this.radius;
			
			break;

			}
		// The blood sprite faces by direction, which the caller has already set toward the hero.
		hasHitEffect = true;
		this.hitSprite.setAnimation(direction == 1 ? 0 : 1);
	}

	public final void drawOverlayAt(Graphics graphics, int offsetX, int offsetY) {
		if (hasSlashEffect) {
			// radius lifts the effect from the monster's feet toward its body.
			this.slashSprite.draw(graphics, this.width + offsetX + effectOffsetX, this.height + offsetY - radius+ effectOffsetY);
		}
		if (hasBlowEffect) {
			this.blowSprite.draw(graphics, effectX + offsetX, effectY + offsetY - 14);
		}
		if (hasDustEffect) {
			this.dustSprite.draw(graphics, effectX + offsetX, effectY + offsetY - 14);
		}
		if (hasGroundEffect) {
			this.groundSprite.draw(graphics, this.width + offsetX + effectOffsetX, this.height + offsetY - radius + effectOffsetY - radius);
		}
		if (hasHitEffect) {
			// Drawn 15 pixels behind the monster, on the side opposite its facing.
			this.hitSprite.draw(graphics, this.width + offsetX - (15 * direction), this.height + offsetY - 20);
		}
		
	}

	/**
	 * Slash, blow and dust advance first and stop on reaching their last frame. Ground and hit
	 * test before advancing, so those two stay flagged for one more update.
	 */
	public final void updateEffects() {
		if (hasSlashEffect) {
			this.slashSprite.nextFrame();
			if(slashSprite.getFrame() == slashSprite.getFrameCount() -1 ){
				hasSlashEffect = false;
			}
		}
		if (hasBlowEffect) {
			this.blowSprite.nextFrame();
			if(blowSprite.getFrame() == blowSprite.getFrameCount() -1 ){
				hasBlowEffect = false;
			}
		}
		if (hasDustEffect) {
			this.dustSprite.nextFrame();
			if(dustSprite.getFrame() == dustSprite.getFrameCount() -1 ){
				hasDustEffect = false;
			}
		}
		if (hasGroundEffect) {
			if(groundSprite.getFrame() == groundSprite.getFrameCount() -1 ){
				hasGroundEffect = false;
			}
			this.groundSprite.nextFrame();
		}
		if (hasHitEffect) {
			if(hitSprite.getFrame() == hitSprite.getFrameCount() -1 ){
				hasHitEffect = false;
			}
			this.hitSprite.nextFrame();
		}
	}

	/**
	 * Called after landing at a new height, so the monster patrols around where it came down.
	 */
	private void resetPatrol() {
		this.setPatrolBounds(this.width, this.height);
	}

	public final void update() {
		// A hidden (dead) monster only counts. After more than 250 updates it is back at its spawn
		// point with full health, visible but waiting to be activated again.
		if(!visible){
			idleTimer++;
			if(idleTimer > 250){
				health = 10000;
				idleTimer = 0;
				width = spawnX;
				height = spawnY;
				activated = false;
				visible = true;
			}
			return;
		}
		
		if(!activated && state != -2){
			// Activation uses the hero's point against the chase box; STATE_JUMP plays before the
			// state machine starts in idle.
			if(FrameClock.inRect(target.width, target.height, width -chaseBox[0] , height -chaseBox[1], chaseBox[0]<<1, chaseBox[1]<<1)){
				activated = true;
				setState(STATE_JUMP);
			}
			return;
		}
		if (this.animation != null) {
			this.animation.setPosition(width,height);
			this.animation.nextFrame();
			
			switch(state){
			case STATE_WALK:
			case STATE_CHASE:
			case STATE_WALK_2:
				// In a walking state, if the tile under the monster passes isWalkable or
				// isPlatform and so does the tile radius ahead and radius up, it switches to
				// STATE_CHASE. If the tile under it passes neither and x is inside the map, it
				// starts falling in STATE_WALK_3.
				if(Sprite.isWalkable(width, height) || Sprite.isPlatform(width, height)){
					if(direction == -1){
						if(Sprite.isWalkable(width - radius , height - radius) || Sprite.isPlatform(width - radius , height - radius))
							setState(STATE_CHASE);
					}else{
						if(Sprite.isWalkable(width + radius , height - radius) || Sprite.isPlatform(width + radius , height - radius))
							setState(STATE_CHASE);
					}
				}else{
					if(width > 0 && width < MapRenderer.mapWidth)
					setState(STATE_WALK_3);
				}
				break;
			}
			// Falling below the map skips the knockback and goes straight to death.
			if(height >MapRenderer.mapHeight)
				setState(STATE_DEAD);

			// Hit checks run only while alive; all three branches below may land in the same
			// update, each calling takeDamage.
			if(health > 0 && activated){
			boolean hasCrit = false;
			int facing = 0;
			
			// While Hero.busy, hits need no overlap. The monster turns toward the hero, and for
			// hero states 25 and 27 it is hit on every even hero animation frame while on screen,
			// with extra room of 20 pixels below.
			if(Hero.busy){
				if(this.width > target.width){
					direction = -1;
					facing = 0;
				}
				else{
					direction = 1;
					facing = 1;
				}
				switch(target.state){
				case 25:
				case 27:
					if (this.width + MapRenderer.cameraX > 0 && this.width + MapRenderer.cameraX < Screen.width && this.height + MapRenderer.cameraY > 0 && this.height + MapRenderer.cameraY < Screen.height + 20) {
						if (target.animation.getFrame() % 2 == 0) {
							// A roll above 60 of random(100) makes this hit a crit and adds the
							// ground effect and screen sprite.
							if (FrameClock.random(100) > 60) {
								hasGroundEffect = true;
								this.groundSprite.setFrame(0);
								ScreenShake.showSprite = true;
								hasCrit = true;
							}
							this.showHitEffect(facing);
							setState((byte) 4);
							this.animation.setFrame(0);
							takeDamage(target.baseDamage, hasCrit);
						}
					}
					break;
				}
			}else if(collides(target.animation, animation)){
				if(this.width > target.width){
					direction = -1;
					facing = 0;
				}
				else{
					direction = 1;
					facing = 1;
				}
				// Contact hits crit less often, only on rolls above 85.
				if (FrameClock.random(100) > 85) {
					hasGroundEffect = true;
					this.groundSprite.setFrame(0);
					ScreenShake.showSprite = true;
					hasCrit = true;
				}
				this.showHitEffect(facing);
				// Not overwritten mid-knockback, so the saved height stays the one from before the
				// monster was thrown.
				if(state != STATE_KNOCKBACK)
					this.lastGroundY = this.height;
				// Hero states 16, 23 and 24 throw the monster with a longer hit stop; others play
				// the short state 4 reaction from its first frame.
				switch(target.state){
				case 16:
				case 23:
				case 24:
					GameData.hitStop =  2;
					setState(STATE_KNOCKBACK);
					break;
				default:
					GameData.hitStop = 1;
					setState((byte) 4);
					this.animation.setFrame(0);
					break;
				}
				takeDamage(target.baseDamage, hasCrit);
			}
			
			// The skill effect only hits while its x is on screen. facing stays 0 unless a branch
			// above set it this update, so a skill-only hit uses blow and dust animation 0.
			if(target.skillEffect != null && target.skillEffect.getX() +  MapRenderer.cameraX > 0 && target.skillEffect.getX()+ MapRenderer.cameraX < Screen.width){
				if(collides(target.skillEffect,animation) && target.skillActive){
					if (FrameClock.random(100) > 85) {
						hasGroundEffect = true;
						this.groundSprite.setFrame(0);
						ScreenShake.showSprite = true;
						hasCrit = true;
					}
					this.showHitEffect(facing);
					if(state != STATE_KNOCKBACK)
						this.lastGroundY = this.height;
					GameData.hitStop =  2;
					setState(STATE_KNOCKBACK);
					takeDamage(target.baseDamage, hasCrit);
				}
			}
			}

			switch (state) {
			case STATE_IDLE:
				// Script playback freezes an idle monster.
				if(ScriptPlayer.enabled)break;
				if (FrameClock.rectsIntersect(this.width - attackBox[0], this.height - attackBox[1],attackBox[0]<<1, attackBox[1]<<1,
						target.width, target.height, 1, 1) && !target.dying) {
					if (this.width < target.width) {
						this.direction = 1;
					}
					if (this.width > target.width) {
						this.direction = -1;
					}
					this.setState(STATE_START_ATTACK);
					return;
				}
				
				else if (FrameClock.inRect(target.width, target.height, width - chaseBox[0], height  - chaseBox[1], chaseBox[0] <<1, chaseBox[1] << 1)) {
					if (this.width < target.width) {
						this.direction = 1;
					}
					if (this.width > target.width) {
						this.direction = -1;
					}
					setState(STATE_CHASE);
					return;
				}
				// Every 101st idle update the monster picks a random direction. If it is outside
				// the patrol range, it instead heads back toward the range with STATE_WALK_2.
				if (this.stateTimer++ > 100) {
					this.stateTimer = 0;
					this.direction = FrameClock.random(100) < 50 ? -1 : 1;
					if (this.width < this.patrolBounds[0]) {
						this.direction = 1;
						this.setState(STATE_WALK_2);
						return;
					}
					if (this.width > (this.patrolBounds[0] + this.patrolBounds[2])) {
						this.direction = -1;
						this.setState(STATE_WALK_2);
						return;
					}
					this.setState(STATE_WALK);
				}
				return;
			case STATE_WALK:
				// Steps toward the chosen side, switches to a chase when the hero enters the chase
				// box, and idles again past the patrol edge. The x is clamped to the map.
				if (this.direction == -1) {
					this.walkX(-1, 0);
					if (FrameClock.inRect(target.width, target.height, width - chaseBox[0], height  - chaseBox[1], chaseBox[0] <<1, chaseBox[1] << 1)) {
						if (this.width < target.width) {
							this.direction = 1;
						}
						if (this.width > target.width) {
							this.direction = -1;
						}
						setState(STATE_CHASE);
					} else {
						if (this.width < this.patrolBounds[0]) {
							this.setState(STATE_IDLE);
						}
					}
					if (this.width < 0) {
						this.width = 0;
						return;
					}
				} else if (this.direction == 1) {
					this.walkX(1, 0);

					if (FrameClock.inRect(target.width, target.height, width - chaseBox[0], height  - chaseBox[1], chaseBox[0] <<1, chaseBox[1] << 1)) {
						if (this.width < target.width) {
							this.direction = 1;
						}
						if (this.width > target.width) {
							this.direction = -1;
						}
						setState(STATE_CHASE);
					} else {
						if (this.width > this.patrolBounds[0] + this.patrolBounds[2]) {
							this.setState(STATE_IDLE);
						}
					}
					if (this.width > MapRenderer.mapWidth) {
						this.width = MapRenderer.mapWidth;
						return;
					}
				}
				return;

			case STATE_CHASE:
				// Steps toward the hero unless already in attack range. It may stray up to 50
				// pixels beyond its patrol edge, after which it returns with STATE_WALK_2.
				if (this.direction == -1) {

					if (!FrameClock.rectsIntersect(this.width - attackBox[0], this.height - attackBox[1],attackBox[0]<<1, attackBox[1]<<1,
							target.width, target.height, 1, 1)) {
						walkX(-1,0);
					}
					if (this.patrolBounds[0] - this.width < 50) {
						if (!FrameClock.rectsIntersect( this.width - chaseBox[0], this.height - chaseBox[1],chaseBox[0]<<1, chaseBox[1] << 1, 
								target.width, target.height, 1, 1)) {
							this.setState(STATE_IDLE);
						} else {
							if (FrameClock.rectsIntersect(this.width - attackBox[0], this.height - attackBox[1],attackBox[0]<<1, attackBox[1]<<1,
									target.width, target.height, 1, 1) && !target.dying) {
								this.setState(STATE_START_ATTACK);
							}
						}
					} else {
						this.direction = 1;
						this.setState(STATE_WALK_2);
					}
					
					// A walkable tile behind and above pushes back by one step, which cancels the
					// step above on the same tick.
					if(Sprite.isWalkable(this.width - radius, this.height - radius)){
						walkX(1,0);
					}
				} else {
					if (!FrameClock.rectsIntersect(this.width - attackBox[0], this.height - attackBox[1],attackBox[0]<<1, attackBox[1]<<1,
							target.width, target.height, 1, 1)) {

						walkX(1,0);
					}
					// The rightward chase mirrors the leftward one, measured from the patrol
					// range's right edge.
					if(this.width  - (this.patrolBounds[0] + this.patrolBounds[2]) < 50){
						if (!FrameClock.rectsIntersect(this.width - chaseBox[0], this.height - chaseBox[1],chaseBox[0]<<1, chaseBox[1] << 1,
								target.width, target.height, 1, 1)) {
							this.setState(STATE_IDLE);
						} else {
							if (FrameClock.rectsIntersect(this.width - attackBox[0], this.height - attackBox[1],attackBox[0]<<1, attackBox[1]<<1,
									target.width, target.height, 1, 1) && !target.dying) 
								this.setState(STATE_START_ATTACK);
						
						}
					}
					else{
						this.direction = -1;
						this.setState(STATE_WALK_2);
					}
						
					// A walkable tile ahead and above pushes back one step.
					if(Sprite.isWalkable(this.width + radius, this.height - radius))
						walkX(-1,0);
				}
				break;
			case STATE_ATTACK:
				// Applies damage on every update in which the two animations overlap, so one
				// attack can hit the hero several times.
				if (collides(this.animation, target.animation)) {
					target.takeHit(damage);
					target.startCritEffect();
				}
				if (this.animation.getFrame() >= (this.animation.getFrameCount() - 1)) {
					this.setState(STATE_IDLE);
					return;
				}
				break;
			// The short hit reaction; at its end, the monster rests in STATE_PLAYER_DEAD for about
			// 60 updates before idling.
			case 4:
		
				if (this.animation.getFrame() >= (this.animation.getFrameCount() - 1)) {
					
					waitTimer = 0;
					setState(STATE_PLAYER_DEAD);
					return;
				}
				break;
			case STATE_WALK_2:
				// This branch does not return, so the walk step below still runs in the same
				// update and can replace STATE_START_ATTACK with STATE_IDLE.
				if (FrameClock.rectsIntersect(this.width - attackBox[0], this.height - attackBox[1],attackBox[0]<<1, attackBox[1]<<1,
						target.width, target.height, 1, 1) && !target.dying) {
					if (this.width < target.width) {
						this.direction = 1;
					}
					if (this.width > target.width) {
						this.direction = -1;
					}
					this.setState(STATE_START_ATTACK);
				}
				if (direction == -1) {
					// Walks back until x reaches the patrol centre (left edge + 25), then idles.
					if (this.width > this.patrolBounds[0] + 25) {
						this.walkX(-1, 0);
					} else {
						this.setState(STATE_IDLE);
					}
					
				} else {
					if (this.width < this.patrolBounds[0] + 25) {
						this.walkX(1, 0);
					} else {
						this.setState(STATE_IDLE);
					}
				}
				break;

			case STATE_WALK_3:{
				// Falls 10 pixels per update until it lands. On landing, y snaps down to a
				// multiple of 16: 173 becomes 10 << 4 = 160.
				moveBy( 0, 10);
				if (Sprite.isWalkable(width,height) || Sprite.isPlatform(width, height)) {
					this.height = height / 16 << 4;
					this.setState(STATE_ATTACK_PREPARED);
					if(lastGroundY != height)
						resetPatrol();
				}
				break;
			}
			// Traced from speed 6 and step 9: the monster rises 6, 5, 4, 3, 2, 1, 0 (21 pixels in
			// total) while sliding 9, 8, 7 and so on, then falls faster each update. Direction -1
			// means the hero is on the left, so the push goes right.
			case STATE_KNOCKBACK: {
				// thrown away from the hit: rises while slowing down, then falls until it lands
				moveBy(0, -knockbackSpeed);
				if (direction < 0) {
					moveBy(knockbackStep, 0);
				} else {
					moveBy(-knockbackStep, 0);
				}
				if (knockbackStep > 1) {
					knockbackStep--;
				}
				knockbackSpeed--;
				if (direction < 0) {
					if (Sprite.isWalkable(width + radius, height - radius)) {
						// If the tile ahead blocks, x snaps back so its leading edge sits on the
						// tile boundary: with x 100 and radius 8, 108 / 16 << 4 = 96, minus 8
						// gives 88.
						width = ((width + radius) / 16 << 4) - radius;
					}
					if (width > MapRenderer.mapWidth) {
						width = MapRenderer.mapWidth;
					}
				} else {
					if (Sprite.isWalkable(width - radius, height - radius)) {
						width = Sprite.tileCenter(width - radius) + radius;
					}
					if (width < 0) {
						width = 0;
					}
				}
				// On landing the arc is restored for the next knockback. A monster with no health
				// left dies here rather than when it was hit.
				if (Sprite.isWalkable(width + direction, height) || Sprite.isPlatform(width, height)) {
					this.height = height / 16 << 4;
					knockbackStep = 9;
					knockbackSpeed = knockbackStepMax;
					this.setState(STATE_ATTACK_PREPARED);
					if(lastGroundY != height)
						resetPatrol();
					if (health <= 0) {
						this.setState(STATE_DEAD);
						return;
					}
				}
				break;
			}
			// State 8 follows 30 updates of STATE_ATTACK_PREPARED and returns to idle when its
			// animation ends.
			case 8:
				if (animation.getFrame() >= (animation.getFrameCount() - 1) ) {
					this.setState(STATE_IDLE);
					return;
				}
				break;
			// The death animation runs here, while drawAt draws it. When it ends, the monster
			// hides and the invisible branch at the top starts counting toward respawn; under
			// script playback it resets at once.
			case STATE_DEAD: {
				if(!playingDeath)
					playingDeath = true;
			
				deadSprite.nextFrame();	
				this.deadSprite.setPosition(width, height -3);
				if(deadSprite.getFrame() >= deadSprite.getFrameCount() -1){
					deadSprite.setFrame(0);
					playingDeath = false;
					idleTimer = 0;
					visible = false;
					respawning = false;
					if(ScriptPlayer.enabled)
						reset2();
					
				}
				// On death frame 2, outside script playback, the kill is counted in the last
				// active task: if its entry [0] is 1 and [3] is below [2], then [3] goes up, and
				// [1] becomes 1 once they match.
				if(deadSprite.getFrame() == 2 && !ScriptPlayer.enabled){
					if(GameData.activeTasks[GameData.activeTasks.length-1][0] == 1){
						if(GameData.activeTasks[GameData.activeTasks.length-1][3] < GameData.activeTasks[GameData.activeTasks.length-1][2]){
							GameData.activeTasks[GameData.activeTasks.length-1][3]++;
							if(GameData.activeTasks[GameData.activeTasks.length-1][3] == GameData.activeTasks[GameData.activeTasks.length-1][2])
								GameData.activeTasks[GameData.activeTasks.length-1][1] = 1;
						}
					}
					Sprite killed = this;
					int killEffectRand = FrameClock.randomRange(0, 100);
					// Drop roll: under 80 spawns randomRange(2, 4) projectiles with argument 0;
					// under 95, one with argument 3 or 4; otherwise one with an argument from 5 to
					// 9 chosen by random(5). All are thrown opposite the facing.
					if(killEffectRand < 80){	
						int  count = FrameClock.randomRange(2, 4);
						for(int j=0;j<count;j++){
								main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, killed.width, killed.height,(byte) 0, 
										-killed.direction);
						}
					}
					
					else if(killEffectRand < 95){
						main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30,  killed.width,  killed.height, FrameClock.randomRange(0, 100) < 50 ? (byte) 3 : (byte)4, -killed.direction);
					}
					
					else{
						switch (FrameClock.random(5)) {
						case 0:
							main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, killed.width, killed.height, (byte) 5, -killed.direction);
		
						break;
						case 1:
							main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, killed.width, killed.height, (byte) 6, -killed.direction);
	
						break;
						case 2:
							main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, killed.width, killed.height, (byte) 7, -killed.direction);
						break;
						case 3:
							main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, killed.width, killed.height, (byte) 8, -killed.direction);
					
						break;
						case 4:
							main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, killed.width, killed.height, (byte) 9, -killed.direction);
						break;
						}
					}
					// A further randomRange(1, 3) projectiles with argument 1 are added for every
					// kill, whatever the roll above.
					int count = FrameClock.randomRange(1, 3);
					for(int j=0;j<count;j++){
						main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, width, height,(byte) 1, 
								-direction);
				}
					
				}		
				
				resetKnockback();
				break;
				
			}
			case STATE_JUMP:
				// The activation animation must finish before the monster idles, and the knockback
				// arc is reset for later hits.
				if (animation.getFrame() >= (animation.getFrameCount() - 1) ) {
					resetKnockback();
					this.setState(STATE_IDLE);
					return;
				}
				break;
			case STATE_START_ATTACK:
				// waitTimer goes 0, 1, ... and the test first passes when it holds 21, so the
				// attack starts on the 22nd update.
				if (waitTimer++ > 20) {
					this.waitTimer = 0;
					this.setState(STATE_ATTACK);
					return;
				}
				break;
			case STATE_ATTACK_PREPARED:
				this.attackFrames++;
				if (this.attackFrames == 30) {
					this.attackFrames = 0;
					this.setState((byte) 8);
					return;
				}
				break;
			case STATE_PLAYER_DEAD: {
				// stateTimer passes 60 on the 62nd update, then is cleared so idle wandering
				// starts its count from zero.
				if (this.stateTimer++ > 60) {
					this.stateTimer = 0;
					this.setState(STATE_IDLE);
				}
				break;
			}
			// Counts the same way as the hidden respawn, but also sets STATE_JUMP so the
			// activation animation plays again once the hero is near.
			case 14:
				     idleTimer++;
				     if(idleTimer > 250){
				     setState(STATE_JUMP);
					 idleTimer = 0;
					 width = spawnX;
					 height = spawnY;
					 activated = false;
					 visible = true;
				     }
				     break;
				
			}
		
		}

		
	}
	/**
	 * Restores the arc's start values (step 9, rise 6) so the next knockback has the same shape.
	 */
	private void resetKnockback() {
		knockbackStep = 9;
		knockbackSpeed = knockbackStepMax;
	}
}
