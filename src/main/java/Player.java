/**
 * Runs the player character as a numbered state machine, with numbered inputs and animations
 * driving each state. Each tick, update first lets input 64 cycle the weapon, then dispatches on
 * state to a handler. After that it drops the player to ground unless the state is busy, and
 * refreshes nearby group-11 sprites when x changed or a dash-like state is active. Every state
 * change goes through setState, which resets busy, solid and hidden before applying per-state
 * flags; setAction queues a state behind an animation by parking in state 255 until that animation
 * finishes. Movement comes from animation frame offsets in advanceFrame, checked against level
 * collision through the hitbox that updateHitbox rebuilds from x, y and state. Level, input,
 * dialog, viewport and the Game.dash object are shared through static Game fields, and phase 0
 * marks the player as dead.
 */
public final class Player extends Sprite {
    public Level level;
    /**
     * Set to 1 by reset and to 0 by die; while 0, setState refuses every state except 13 and 11,
     * and updateFall routes a landing to state 13.
     */
    public int phase;
    public boolean flipped;
    public boolean armed;
    public byte facing;
    /**
     * Starting values that reset restores, so a respawn puts the player back where and how the
     * constructor placed it.
     */
    public boolean initialFlipped;
    public int startX;
    public int startY;
    /**
     * State entered when the state-255 animation ends; actionParam is that animation's index and
     * is also read by setState, updateHitbox and die to special-case queued actions.
     */
    public int pendingAction;
    public int actionParam;
    /**
     * When false, update calls dropToGround after the state handler, except in states 19 and 20;
     * setState clears it on every change.
     */
    public boolean busy;
    /**
     * When true, advanceFrame refuses frame offsets that canMove reports as blocked; states 6, 18,
     * 23, 24, 25 and some queued actions turn it off.
     */
    public boolean solid;
    /**
     * Created on the first updateHitbox call; canMove, checkHidden-free hit tests and drawing all
     * read it, so it must be built before any of them run.
     */
    public Rect hitbox;
    /**
     * Index into ammo; the weapon code only selects slots 0 to 2, and slot 1 is usable only when
     * armed is true.
     */
    public int weaponIndex;
    public int[] ammo;
    /**
     * Horizontal shift worked out by canStepDown so a falling body slides off a ground edge;
     * updateFall and die use it after that check.
     */
    public int pushOffset;
    /**
     * y recorded on entering state 11 or 12; updateFall measures landing distance from it to
     * decide a fatal fall.
     */
    public int jumpStartY;
    /**
     * y recorded on entering state 3; state 12 turns into state 11 once y passes below it.
     */
    public int fallLimitY;
    public boolean hidden;
    /**
     * Landing rectangle found by findPlatform or moveToPlatform; tryLand, tryWallSlide and die
     * measure y against its top and bottom.
     */
    public Rect platform;
    /**
     * Enemy carried in state 14; die releases it and endGrab may turn it into the hostage target.
     */
    public Enemy grabbedTarget;
    /**
     * Enemy held in states 27 and 28; releasing or dying sets its state to 7.
     */
    public Enemy target;
    public Pickup pickup;
    public Ladder ladder;
    public Switch switchTarget;
    /**
     * Written by updateRetreat as the offsets from the player to a point relative to the view
     * origin, with step signs opposite to those offsets.
     */
    public int dashX;
    public int dashY;
    public int dashStepX;
    public int dashStepY;
    public int dashTimer;
    public int moveX;
    /**
     * Viewport position saved by enterSlow and put back by exitSlow.
     */
    public int anchorX;
    public int anchorY;
    /**
     * Game.dash size before a shot; updateRecover grows the size back up to this value.
     */
    public int savedSightSize;
    /**
     * -1 means no first tap is pending in the state-6 double-tap check; setState(6) clears it.
     */
    public long timer;
    /**
     * Chooses the death animation in updateDeath: cause 2 plays 36, cause 4 plays 35, anything
     * else plays 16.
     */
    public int deathCause;
    /**
     * State and weapon in effect before enterSlow; exitSlow restores both.
     */
    public int savedState;
    public int savedWeapon;
    /**
     * Warp destination prepared by tryWarp and applied by updateWarp only when the warp animation
     * finishes.
     */
    public int pendingX;
    public int pendingY;
    public byte pendingFacing;
    public boolean pendingFlip;
    public Creature creature;
    public Creature destination;
    public AttackState attackState;
    /**
     * While true, canAct reports no input at all; reset clears it.
     */
    public boolean inputLocked;
    public Boss boss;
    /**
     * Ground edge chosen by checkLedge; updateClimbUp sets y from its y on frame 3 of the climb.
     */
    public Ground landing;

    public Player(int x, int y, byte facing, boolean flipped) {
        // The start position and flip are copied so reset can restore them; the hitbox is not
        // built here, so reset or updateHitbox must run before collision checks.
        super(x, y, facing);
        this.ammo = new int[4];
        this.startX = x;
        this.startY = y;
        this.flipped = flipped;
        this.initialFlipped = flipped;
        this.facing = facing;
        this.level = Game.level;
        this.animations = Game.animations;
        this.sheet = Game.sheets[2];
        this.attackState = new AttackState(x, y, facing);
    }

    public final void reset() {
        // phase must be nonzero before setState(0) below, because setState ignores every state but
        // 13 and 11 while phase is 0.
        this.phase = 1;
        this.inputLocked = false;
        Game.countdown = 280;
        this.flipped = this.initialFlipped;
        this.level.view.locked = false;
        Game.resetTimer();
        this.x = this.startX;
        this.y = this.startY;
        this.direction = this.facing;
        this.dashX = 0;
        this.dashY = 0;
        this.dashTimer = 0;
        this.moveX = 0;
        this.armed = false;
        this.hidden = false;
        this.weaponIndex = 0;
        // Ammo start values: slot 0 gets 2 only when Game.hasWeapon is nonzero, held input 5
        // raises slots 0 and 2 to 10, and held input 7 or 5 arms the player with 15 in slot 1;
        // with input 7 held and a weapon, ammo becomes {2, 15, 0, 0}.
        if (Game.hasWeapon == 0) {
            this.ammo[0] = 0;
        } else {
            this.ammo[0] = 2;
        }
        this.ammo[1] = 0;
        this.ammo[2] = 0;
        if (Game.isHeld(5)) {
            this.ammo[0] = 10;
            this.ammo[2] = 10;
        }
        if (Game.isHeld(7) || Game.isHeld(5)) {
            this.armed = true;
            this.ammo[1] = 15;
        }
        this.attackState.reset();
        // setState runs before updateHitbox so the box is built with the standing state-0 shape,
        // and updateAmmoState then picks slot 1, 2 or 0 in that order.
        this.setState(0);
        this.updateHitbox();
        this.updateAmmoState();
        Game.viewport.follow(this, true);
    }

    public final void setState(int state) {
        // While phase is 0, only states 13 and 11 can be entered. This keeps a dead player
        // from being pulled back into ordinary states.
        if (this.phase == 0 && state != 13 && state != 11) {
            return;
        }
        this.state = state;
        this.busy = false;
        this.solid = true;
        // The hidden flag is cleared on every state change. States 4, 5, 19 and 20 carry the old
        // value across.
        boolean wasHidden = this.hidden;
        this.hidden = false;
        switch (state) {
            // Records the height the jump started from; update turns state 12 into state 11 when y
            // passes below it.
            case 3:
                this.fallLimitY = this.y;
                this.busy = true;
                break;
            case 4:
                this.hidden = wasHidden;
                this.updateHitbox();
                break;
            case 5:
            case 19:
            case 20:
                this.hidden = wasHidden;
                break;
            // Not solid so frame offsets move the player freely along the platform; timer -1
            // clears any pending double tap, and findPlatform leaves platform unchanged if no
            // rectangle matches.
            case 6:
                this.busy = true;
                this.solid = false;
                this.timer = -1L;
                this.findPlatform();
                break;
            case 11:
            case 12:
                this.solid = true;
                this.busy = true;
                // Fall damage in updateFall is measured from this y.
                this.jumpStartY = this.y;
                break;
            case 13:
                this.busy = true;
                // The death state also primes attackState with the current facing and position;
                // updateHitbox cuts the box to 9 pixels tall here.
                this.attackState.setState(this.direction, this.x, this.y);
                break;
            case 16:
                this.hidden = true;
                break;
            case 17:
                // x is kept across setAnimation(15), so whatever that call does to x the push
                // starts from the current spot.
                int sx = this.x;
                this.setAnimation(15);
                this.x = sx;
                break;
            case 18:
                this.busy = true;
                this.solid = false;
                this.setAnimation(26);
                break;
            case 23:
                this.busy = true;
                this.solid = false;
                this.hidden = true;
                break;
            case 24:
                this.hidden = true;
                this.solid = false;
                break;
            case 25:
                this.hidden = false;
                this.solid = false;
                break;
            case 29:
            case 30:
            case 31:
                this.setAnimation(0);
                this.busy = true;
                break;
            case 255:
                // Flags for a queued action depend on its animation: animations 6, 7, 10, 13 and
                // 25 make the action busy and not solid, and animation 4 makes it busy only.
                if (this.actionParam == 6 || this.actionParam == 7 || this.actionParam == 10 || this.actionParam == 13 || this.actionParam == 25) {
                    this.busy = true;
                    this.solid = false;
                }
                if (this.actionParam == 4) {
                    this.busy = true;
                    break;
                }
        }
    }

    public final void setAction(int nextState, int anim) {
        // actionParam is stored before setState(255) because setState reads it; setAction(6, 4)
        // plays animation 4 and then enters state 6.
        this.pendingAction = nextState;
        this.actionParam = anim;
        this.setState(255);
    }

    /**
     * Applies the current frame's dx and dy; an odd direction subtracts dx, so dx 6 with direction
     * 1 moves x from 100 to 94. Held input 6 skips collision; otherwise a solid player stays in
     * place, hitbox unchanged, when canMove reports the step blocked.
     */
    public final void advanceFrame() {
        Frame f = this.animations[this.animIndex].frames[this.frameIndex];
        this.elapsed = 0L;
        this.mirrored = f.mirrored;
        short dx = f.dx;
        short dy = f.dy;
        if (Game.isHeld(6)) {
            if ((this.direction & 1) != 0) {
                this.x -= dx;
            } else {
                this.x += dx;
            }
            this.y += dy;
            this.updateHitbox();
        } else {
            // A frame with no offset only refreshes the hitbox, since its shape may depend on the
            // new frameIndex.
            if (dx == 0 && dy == 0) {
                this.updateHitbox();
                return;
            }
            if (this.solid && !this.canMove(dx, dy)) {
                return;
            }
            if ((this.direction & 1) != 0) {
                this.x -= dx;
            } else {
                this.x += dx;
            }
            this.y += dy;
            this.updateHitbox();
        }
    }

    public final void updateHitbox() {
        if (this.hitbox == null) {
            this.hitbox = new Rect();
        }
        // Default box is 16 wide and 39 tall with the feet at y: x 100, y 200 gives left 92, right
        // 108, top 161, bottom 200. Later checks override earlier ones.
        this.hitbox.left = this.x - 8;
        this.hitbox.right = this.x + 8;
        this.hitbox.top = this.y - 39;
        this.hitbox.bottom = this.y;
        if (this.state == 13 || this.state == 16) {
            this.hitbox.top += 30;
        }
        // Action 10 from frame 2 on, and states 4 and 5, use a low 40-wide, 12-tall box; with x
        // 100, y 200 it spans 80 to 120 and 188 to 200.
        if (this.state == 255 && this.actionParam == 10 && this.frameIndex >= 2) {
            this.hitbox.left = this.x - 20;
            this.hitbox.right = this.x + 20;
            this.hitbox.top = this.y - 12;
            this.hitbox.bottom = this.y;
        }
        if (this.state == 4 || this.state == 5) {
            this.hitbox.left = this.x - 20;
            this.hitbox.right = this.x + 20;
            this.hitbox.top = this.y - 12;
            this.hitbox.bottom = this.y;
        }
    }

    /**
     * An input counts only when no dialog is open and input is not locked; Game.isPressed decides
     * the rest.
     */
    private boolean canAct(int input) {
        if (Game.dialog.isOpen()) {
            return false;
        }
        if (this.inputLocked) {
            return false;
        }
        return Game.isPressed(input);
    }

    /**
     * Callers pass a forward distance; the sign flips for a nonzero direction so the box grows on
     * the facing side. With hitbox 92 to 108, direction 1 and dxHint 6, left becomes 86. Collision
     * mask 3 must return -1 for the move to be allowed.
     */
    private boolean canMove(int dxHint, int dy) {
        if (Game.isHeld(6)) {
            return true;
        }
        int dx = dxHint;
        if (this.direction != 0) {
            dx = -dx;
        }
        Rect box = new Rect(this.hitbox);
        if (dx < 0) {
            box.left = this.hitbox.left + dx;
        } else if (dx > 0) {
            box.right = this.hitbox.right + dx;
        }
        if (dy < 0) {
            box.top = this.hitbox.top + dy;
        } else if (dy > 0) {
            box.bottom = this.hitbox.bottom + dy;
        }
        return this.level.collide(box, 3) == -1;
    }

    /**
     * Each group-11 sprite whose animation 13 has finished goes back to 12, then any sprite within
     * 10 of y and inside the hitbox narrowed by 4 on each side starts 13. A sprite that finishes
     * while still under the player therefore restarts 13 in the same pass.
     */
    private void refreshNearby() {
        int count = this.level.counts[11];
        Entity[] list = this.level.entities[11];
        for (int i = 0; i < count; i++) {
            Sprite s = (Sprite)list[i];
            if (s.animIndex == 13 && s.finished()) {
                s.setAnimation(12);
            }
            if (s.y >= this.y - 10 && s.y <= this.y + 10 &&
                this.hitbox.left + 4 <= s.x && s.x <= this.hitbox.right - 4 &&
                s.animIndex != 13) {
                s.setAnimation(13);
            }
        }
    }

    private boolean moveToPlatform(Rect target) {
        // dx is the signed distance to the rectangle centre; the sign flip cancels the one in
        // canMove so the check lies on the real side. Centre 130, x 124, direction 1 gives dx 6,
        // then -6, which canMove flips back to 6 on the right.
        int dx = (target.left + target.right) / 2 - this.x;
        if (this.direction != 0) {
            dx = -dx;
        }
        if (!this.canMove(dx, 0)) {
            return false;
        }
        this.platform = target;
        this.x = (target.left + target.right) / 2;
        return true;
    }

    private void findPlatform() {
        // Takes the first landing whose span widened by 8 on each side contains x strictly, with y
        // from its top to 15 below its bottom.
        int count = this.level.landingCount;
        for (int i = 0; i < count; i++) {
            Rect r = this.level.landings[i];
            if (r.left - 8 < this.x && this.x < r.right + 8 &&
                r.top <= this.y && this.y <= r.bottom + 15) {
                this.platform = r;
                return;
            }
        }
    }

    public final boolean tryLatch(boolean above) {
        int count = this.level.landingCount;
        for (int i = 0; i < count; i++) {
            Rect r = this.level.landings[i];
            // With above set, the same test as findPlatform latches through animation 4; otherwise
            // only a rectangle whose top is exactly 2 below the feet matches, through animation 7.
            // Both end in state 6, and a blocked move returns false without trying later
            // rectangles.
            if (r.left - 8 < this.x && this.x < r.right + 8) {
                if (above) {
                    if (r.top <= this.y && this.y <= r.bottom + 15) {
                        if (!this.moveToPlatform(r)) {
                            return false;
                        }
                        this.setAction(6, 4);
                        return true;
                    }
                } else if (r.top == this.y + 2) {
                    if (!this.moveToPlatform(r)) {
                        return false;
                    }
                    this.setAction(6, 7);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean tryTakeCover() {
        int count = this.level.counts[8];
        Entity[] list = this.level.entities[8];
        for (int i = 0; i < count; i++) {
            Entity ladder = list[i];
            // Needs a group-8 entity at the same y within 18 horizontally and a clear standing box
            // centred on it; the first match decides, blocked or not.
            if (ladder.y == this.y && ladder.x - 18 <= this.x && this.x <= ladder.x + 18) {
                Rect box = new Rect(ladder.x - 8, this.y - 39, ladder.x + 8, this.y);
                if (Game.level.collide(box, 3) != -1) {
                    return false;
                }
                this.x = ladder.x;
                this.setState(16);
                return true;
            }
        }
        return false;
    }

    private boolean tryPush() {
        int count = this.level.counts[9];
        Entity[] list = this.level.entities[9];
        for (int i = 0; i < count; i++) {
            Ladder l = (Ladder)list[i];
            // Only an idle group-9 entity at the feet level counts. With direction 0 the player
            // must stand from 36 left of it up to its x, and with another direction up to 36
            // right; a 2-pixel strip 26 to 28 above its base must be clear under mask 2.
            if (l.state == 0 && l.y == this.y) {
                int minOff = -36;
                int maxOff = 0;
                if (this.direction != 0) {
                    minOff = 0;
                    maxOff = 36;
                }
                if (l.x + minOff <= this.x && this.x <= l.x + maxOff) {
                    Rect box = new Rect(l.x + minOff, l.y - 28, l.x + maxOff, l.y - 26);
                    if (Game.level.collide(box, 2) != -1) {
                        return false;
                    }
                    this.ladder = l;
                    this.setState(17);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks for a ground edge within 39 ahead at foot level; with none, the caller may crawl at
     * once.
     */
    private boolean tryClimbStep() {
        Ground g;
        if (this.direction == 0) {
            g = this.level.groundAt(this.y, this.x, this.x + 39, false);
        } else {
            g = this.level.groundAt(this.y, this.x - 39, this.x, true);
        }
        if (g == null) {
            return true;
        }
        // The player backs up so a 40-wide, 12-tall crawl box ends just short of the edge.
        // Direction 0 with the edge 10 ahead gives a box from x-30 to x+9 and moves x by -30.
        int dist = g.x - this.x;
        if (dist < 0) {
            dist *= -1;
        }
        if (this.direction == 0) {
            Rect box = new Rect(this.x + dist - 40, this.y - 12, this.x + dist - 1, this.y);
            if (this.level.collide(box, 3) == -1) {
                this.x += dist - 40;
                return true;
            }
        } else {
            Rect box = new Rect(this.x - dist + 1, this.y - 12, this.x + (40 - dist), this.y);
            if (this.level.collide(box, 3) == -1) {
                this.x += 40 - dist;
                return true;
            }
        }
        return false;
    }

    private boolean tryFindGap() {
        // Starts from the standing 16x39 box at the current spot, so the first pass, i = -19,
        // tests it unmoved and shifts x by 0.
        Rect box = new Rect(this.x - 8, this.y - 39, this.x + 8, this.y);
        if (this.direction != 0) {
            // This scans the 38 offsets from the player's spot to 37 ahead and stops at the first
            // clear 16x39 box. The shift applied is i + 19 in the facing direction, onto that box.
            for (int i = -19; i < 19; i++) {
                if (this.level.collide(box, 3) == -1) {
                    this.x -= i + 19;
                    return true;
                }
                --box.left;
                --box.right;
            }
        } else {
            for (int i = -19; i < 19; i++) {
                if (this.level.collide(box, 3) == -1) {
                    this.x += i + 19;
                    return true;
                }
                ++box.left;
                ++box.right;
            }
        }
        return false;
    }

    /**
     * States 255, 11, 5 and 31 count as moving, so update refreshes nearby sprites even when x did
     * not change.
     */
    private boolean isDashing() {
        if (this.state != 255 && this.state != 11 && this.state != 5 && this.state != 31) {
            return false;
        }
        return true;
    }

    public final void updateAmmoState() {
        // Prefers slot 1, then 2, then 0. If every slot is empty, weaponIndex and the dirty flag
        // are left as they were; sound is stopped either way.
        Sound.stop();
        if (this.ammo[1] != 0) {
            this.weaponIndex = 1;
            Game.level.dirty = true;
            return;
        }
        if (this.ammo[2] != 0) {
            this.weaponIndex = 2;
            Game.level.dirty = true;
            return;
        }
        if (this.ammo[0] != 0) {
            this.weaponIndex = 0;
            Game.level.dirty = true;
        }
    }

    private void cycleWeapon() {
        // Steps through slots 0 to 2, skipping empty ones until it comes back to the previous
        // slot. From slot 0 with ammo {2, 0, 5}, slot 1 is skipped and slot 2 chosen. An unarmed
        // pick of slot 1 becomes 2 even if slot 2 is empty.
        if (!this.canAct(64)) {
            return;
        }
        int prev = this.weaponIndex;
        ++this.weaponIndex;
        this.weaponIndex %= 3;
        while (this.ammo[this.weaponIndex] <= 0 && prev != this.weaponIndex) {
            ++this.weaponIndex;
            this.weaponIndex %= 3;
        }
        if (this.weaponIndex == 1 && !this.armed) {
            this.weaponIndex = 2;
        }
        if (prev != this.weaponIndex) {
            Game.releaseInput(64);
            Game.level.dirty = true;
        }
        // Only slot 2 works in state 19, so any other pick leaves that state.
        if (this.state == 19 && this.weaponIndex != 2) {
            this.exitSlow();
        }
    }

    public final void update(long now) {
        this.cycleWeapon();
        // x before the handler runs; a change means nearby sprites need refreshing.
        int savedX = this.x;
        switch (this.state) {
            case 0: {
                this.updateIdle(now);
                break;
            }
            case 1: {
                // Turning animation 1 flips direction only once it finishes, then returns to
                // standing.
                this.play(1, now);
                if (this.finished()) {
                    this.direction ^= 1;
                    this.setState(0);
                    this.setAnimation(0);
                    break;
                }
                break;
            }
            case 2: {
                this.updateWalk(now);
                break;
            }
            case 3: {
                this.updateJump(now);
                break;
            }
            case 4: {
                this.updateCrawl(now);
                break;
            }
            case 5: {
                // After the crawl turn the player goes straight back to crawling; the return skips
                // the drop and refresh steps for this tick.
                this.play(12, now);
                if (this.finished()) {
                    this.direction ^= 1;
                    this.setState(4);
                    this.setAnimation(11);
                    return;
                }
                break;
            }
            case 6: {
                this.updateLadder(now);
                break;
            }
            case 7: {
                this.updateBurst(now);
                break;
            }
            case 8: {
                this.updateShot(now);
                break;
            }
            case 9: {
                this.updateGunRaised(now);
                break;
            }
            case 10: {
                // State 10 is entered after a queued crawl-to-stand action; dropping to 0 first
                // lets attackTarget's standing-only wall check apply.
                this.setState(0);
                this.attackTarget();
                break;
            }
            case 11: {
                this.updateFall(now);
                break;
            }
            case 12: {
                this.updateFall(now);
                if (this.y > this.fallLimitY) {
                    this.setState(11);
                    break;
                }
                break;
            }
            case 13: {
                this.updateDeath(now);
                break;
            }
            case 15: {
                this.updatePlunger(now);
                break;
            }
            case 16: {
                this.updateCover(now);
                break;
            }
            case 17: {
                this.updatePush(now);
                break;
            }
            case 18: {
                this.updateClimbUp(now);
                break;
            }
            case 19: {
                this.updateSlow(now);
                break;
            }
            case 20: {
                this.updateRecover(now);
                break;
            }
            case 22: {
                this.updateWait(now);
                break;
            }
            case 24: {
                this.updateWarp(now);
                break;
            }
            case 25: {
                this.updateWarpExit(now);
                break;
            }
            case 27: {
                this.updateHostage(now);
                break;
            }
            case 28: {
                this.updateHostageTurn(now);
                break;
            }
            case 32: {
                this.updatePlantCharge(now);
                break;
            }
            case 33: {
                this.updateRetreat(now);
                break;
            }
            // Queued action: play the stored animation and, when it ends, enter the stored state.
            // States with no case, such as 14 or 23, run no handler here.
            case 255: {
                this.play(this.actionParam, now);
                if (this.finished()) {
                    this.setState(this.pendingAction);
                    break;
                }
                break;
            }
        }
        // States 19 and 20 are also skipped, so the slow view never drops the player mid-aim.
        if (!this.busy && this.state != 19 && this.state != 20) {
            this.dropToGround();
        }
        if (this.x != savedX || this.isDashing()) {
            this.refreshNearby();
        }
    }

    /**
     * Checks enemies at the same y in order. An unalerted kind-2 enemy overlapping the player
     * becomes a hostage at once. Otherwise the closest alerted enemy in reach is grabbed. With no
     * grab it tries a plunger or door when nothing is ahead, and finally a shot.
     */
    public final void attackTarget() {
        Entity[] enemies = Game.level.entities[1];
        int count = Game.level.counts[1];
        Enemy best = null;
        int bestDist = 10000;
        for (int i = 0; i < count; ++i) {
            int targetX;
            Enemy e = (Enemy)enemies[i];
            if (e.y != this.y) continue;
            if (e.alerted == 0) {
                if (e.def.kind != 2 || e.x - 12 > this.x + 18 || e.x + 18 < this.x - 12 || e.y != this.y) continue;
                this.target = e;
                this.target.state = 11;
                this.setState(27);
                Game.resetView();
                this.direction = this.target.direction;
                this.updateHostage(0L);
                this.x = this.target.x;
                return;
            }
            targetX = e.x;
            // A kind-2 enemy is reached from 18 behind its facing. At x 200 with direction 0,
            // targetX is 182; from player x 160 the spans 168 to 196 and 142 to 178 overlap,
            // giving distance 22.
            if (e.def.kind == 2) {
                targetX += e.direction == 0 ? -18 : 18;
            }
            if (targetX - 14 > this.x + 18 || targetX + 14 < this.x - 18) continue;
            int dist = targetX - this.x;
            if (dist < 0) {
                dist = -dist;
            }
            if (dist >= bestDist) continue;
            best = e;
            bestDist = dist;
        }
        if (best != null) {
            best.direction = this.direction;
            int sx = this.x;
            // The player moves onto the enemy; if the standing box collides there, both go back to
            // the old x so neither ends inside a wall.
            this.x = best.x;
            this.setState(0);
            this.updateHitbox();
            if (this.level.collide(this.hitbox, 3) != -1) {
                best.x = this.x = sx;
            }
            Game.releaseInput(16);
            best.grab();
            this.grabbedTarget = best;
            this.setState(14);
            return;
        }
        Enemy ene = this.findNearestEnemy();
        if (ene == null) {
            if (this.tryPlunger()) {
                return;
            }
            if (this.tryEnterDoor()) {
                return;
            }
        }
        boolean shouldReturn = false;
        // Only from standing: a ground edge within 24 ahead at chest height, 8 below the box top,
        // stops the attack before any ammo check.
        if (this.state == 0) {
            int ty = this.hitbox.top + 8;
            if (this.direction == 0) {
                Ground g = this.level.groundAt(ty, this.x, this.x + 24, false);
                if (g != null) {
                    shouldReturn = true;
                }
            } else {
                Ground g = this.level.groundAt(ty, this.x - 24, this.x, true);
                if (g != null) {
                    shouldReturn = true;
                }
            }
        }
        if (shouldReturn) return;
        if (this.ammo[this.weaponIndex] == 0) {
            Game.level.showMessage(2, 121, Game.viewport.x / 2, Game.viewport.y / 2, 1000);
            Game.releaseInput(16);
            return;
        }
        // From a standing start, slot 1 goes straight to burst state 7 and the other slots play
        // raise animation 17 before the shot state. From raised state 9 the shot starts at once.
        if (this.state != 9) {
            if (this.weaponIndex == 1) {
                Game.resetView();
                this.setState(7);
                return;
            }
            this.setAction(8, 17);
            return;
        } else {
            if (this.weaponIndex == 1) {
                this.setState(7);
                return;
            }
            this.setState(8);
        }
    }

    private void checkHidden() {
        this.hidden = false;
        int count = Game.level.hidingPlaceCount;
        Rect[] list = Game.level.hidingPlaces;
        // A 30-wide, 18-tall box over the lower body; touching any hiding place sets hidden.
        int l = this.x - 15;
        int r = this.x + 15;
        int t = this.y - 18;
        int b = this.y;
        for (int i = 0; i < count; ++i) {
            Rect pf = list[i];
            if (!pf.overlaps(l, t, r, b)) continue;
            this.hidden = true;
            return;
        }
    }

    /**
     * Several inputs can act in one call, because only some branches return.
     */
    private void updateIdle(long now) {
        this.play(0, now);
        if (this.canAct(1024)) {
            this.enterSlow();
            return;
        }
        // Input 8 walks when direction is 0 and 6 pixels ahead are clear, otherwise tries a push.
        // With another direction it turns first through state 1. Input 4 below is the mirror.
        if (this.canAct(8)) {
            if (this.direction == 0) {
                if (this.canMove(6, 0)) {
                    this.play(2, 200L);
                    this.setState(2);
                } else if (this.tryPush()) return;
            } else {
                this.setState(1);
            }
        }
        if (this.canAct(4)) {
            if (this.direction == 0) {
                this.setState(1);
            } else if (this.canMove(6, 0)) {
                this.play(2, 200L);
                this.setState(2);
            } else if (this.tryPush()) return;
        }
        // Input 2 tries, in order, a switch, a latch below, cover, then a crawl through action 10
        // when tryClimbStep finds room.
        if (this.canAct(2)) {
            if (this.tryInteract()) return;
            if (this.tryLatch(false)) return;
            if (this.tryTakeCover()) return;
            if (this.tryClimbStep()) {
                this.setAction(4, 10);
            }
        }
        // Input 1 tries a warp, a switch or a latch above. Otherwise it consumes the press and
        // checks for a ledge or jump.
        if (this.canAct(1)) {
            if (this.tryWarp()) return;
            if (this.tryInteract()) return;
            if (this.tryLatch(true)) return;
            Game.releaseInput(1);
            this.checkLedge();
        }
        if (this.canAct(16)) {
            this.attackTarget();
        }
    }

    private void updateWalk(long now) {
        // Attacking interrupts walking, and the standing handler handles the press in the same
        // tick.
        if (this.canAct(16)) {
            this.setState(0);
            this.updateIdle(0L);
            return;
        }
        if (this.direction == 0) {
            // Walking continues while the facing input is pressed or a dialog is open, and stops
            // as soon as 6 pixels ahead are blocked and no push starts.
            if (this.canAct(8) || Game.dialog.isOpen()) {
                if (this.canMove(6, 0)) {
                    this.play(2, now);
                    return;
                }
                if (this.tryPush()) return;
            }
            this.setState(0);
        } else {
            if (this.canAct(4) || Game.dialog.isOpen()) {
                if (this.canMove(6, 0)) {
                    this.play(2, now);
                    return;
                }
                if (this.tryPush()) return;
            }
            this.setState(0);
        }
    }

    private void fireShot() {
        switch (this.weaponIndex) {
            case 0: {
                Game.playSound(6);
                break;
            }
            case 2: {
                Game.playSound(6);
                break;
            }
        }
        // tryEnemyHit runs before ammo is spent; it returns true when a hit or a shield spark used
        // up the shot.
        boolean blocked = this.tryEnemyHit();
        // Held input 5 fires without using ammo. Reaching 0 clamps the count, switches to another
        // loaded slot and releases input 16 so firing stops.
        if (!Game.isHeld(5)) {
            --this.ammo[this.weaponIndex];
            Game.level.dirty = true;
            if (this.ammo[this.weaponIndex] <= 0) {
                this.ammo[this.weaponIndex] = 0;
                this.updateAmmoState();
                Game.releaseInput(16);
            }
        }
        // A shot that hit nothing sparks effect 17 on the first ground edge at chest height,
        // searching as far ahead as level.view.x.
        if (!blocked) {
            int ty = this.hitbox.top + 8;
            if (this.direction == 0) {
                Ground g = this.level.groundAt(ty, this.x, this.x + this.level.view.x, false);
                if (g != null) {
                    this.level.spawnFx(g.x, ty, 17, (byte) 0);
                }
            } else {
                Ground g = this.level.groundAt(ty, this.x - this.level.view.x, this.x, true);
                if (g != null) {
                    this.level.spawnFx(g.x, ty, 17, (byte) 1);
                }
            }
        }
    }

    private void updateGunRaised(long now) {
        // Slot 1 uses raised animation 21 and the others 20.
        if (this.weaponIndex != 1) {
            this.play(20, now);
        } else {
            this.play(21, now);
        }
        if (this.canAct(1024)) {
            this.enterSlow();
            return;
        }
        // Any movement input lowers the weapon, and updateIdle acts on it in the same tick.
        if (this.canAct(8) || this.canAct(4) || this.canAct(2) || this.canAct(1)) {
            Game.releaseInput(16);
            this.setState(0);
            this.updateIdle(0L);
        }
        if (this.canAct(16)) {
            this.attackTarget();
        }
    }

    private void updateShot(long now) {
        // Work happens only on calls where play returns true. The finished check comes first, so
        // the last frame still runs the code below.
        boolean frameStart = this.play(18, now);
        if (this.finished()) {
            this.setState(9);
        }
        if (!frameStart) {
            return;
        }
        // From frame 3 on, movement cancels the shot.
        if (this.frameIndex > 2 && (this.canAct(4) || this.canAct(8) || this.canAct(2))) {
            this.setState(0);
            this.updateIdle(0L);
            return;
        }
        // The shot fires once, at frame 0; releasing input 16 makes each shot need a new press.
        if (this.frameIndex == 0) {
            Game.releaseInput(16);
            this.fireShot();
        }
    }

    private void updateBurst(long now) {
        Game.resetView();
        // Fires each time the burst animation comes back to frame 0, for as long as input 16 stays
        // pressed.
        if (!this.play(19, now)) {
            return;
        }
        if (this.frameIndex == 0) {
            this.fireShot();
        }
        if (!this.canAct(16)) {
            Sound.stop();
            this.setState(9);
        }
    }

    /**
     * Also called with 0 right after a hostage is taken. Input 1 or 2 lets go, and pressing the
     * input opposite to the facing starts the turn in state 28.
     */
    private void updateHostage(long now) {
        if (this.canAct(1) || this.canAct(2)) {
            this.releaseHostage();
            return;
        }
        if (this.canAct(4) && this.direction == 0) {
            this.setState(28);
            return;
        }
        if (this.canAct(8) && this.direction == 1) {
            this.setState(28);
            return;
        }
        if (this.canAct(16)) {
            this.updateHostageFire(now);
            return;
        }
        this.setAnimation(29);
    }

    public final void releaseHostage() {
        // State 7 hands the enemy back. Inputs 16, 1 and 2 are released so the same press does
        // nothing more next tick.
        this.target.state = 7;
        Game.releaseInput(16);
        Game.releaseInput(1);
        Game.releaseInput(2);
        this.setState(0);
    }

    public final void updateHostageFire(long now) {
        boolean frameStart = this.play(29, now);
        Game.resetView();
        // The hostage shot lands on frame 1 of animation 29, through the same nearest-enemy check
        // as a normal shot.
        if (frameStart && this.frameIndex == 1) {
            this.tryEnemyHit();
        }
    }

    private void updateHostageTurn(long now) {
        this.play(30, now);
        if (this.finished()) {
            // Player and hostage flip together so the hostage stays in front.
            this.direction ^= 1;
            this.target.direction = this.direction;
            this.setAnimation(29);
            this.setState(27);
        }
    }

    private void updateCrawl(long now) {
        if (this.canAct(1024)) {
            this.enterSlow();
            return;
        }
        // Input 8 while crawling the other way goes to state 5, and update flips direction when
        // that turn ends; input 4 mirrors it. Otherwise the crawl animation moves the player.
        if (this.canAct(8)) {
            if (this.direction != 0) {
                this.setState(5);
                return;
            }
            this.play(11, now);
        }
        if (this.canAct(4)) {
            if (this.direction != 1) {
                this.setState(5);
                return;
            }
            this.play(11, now);
        }
        // Standing up or attacking from a crawl needs a clear standing spot; tryFindGap may shift
        // x up to 37 ahead to find one, then action 13 leads to state 0 or 10.
        if (this.canAct(1) && this.tryFindGap()) {
            this.setAction(0, 13);
        }
        if (this.canAct(16) && this.tryFindGap()) {
            this.setAction(10, 13);
        }
        if (this.canAct(2)) {
            if (this.tryLatch(false)) return;
            if (this.tryTakeCover()) return;
        }
        this.checkHidden();
    }

    private void updateJump(long now) {
        this.play(3, now);
        // From frame 7 the jump checks its landing. No ledge, or one more than 9 below, starts a
        // fall, and a blocked path ahead starts state 12.
        if (this.frameIndex >= 7) {
            Ledge ledge = this.level.ledgeAt(this.x, this.y);
            if (ledge == null || ledge.y > this.y + 9) {
                this.setState(11);
                return;
            }
            if (!this.canMove(6, 0)) {
                this.setState(12);
                return;
            }
        }
        if (this.finished()) {
            this.setState(0);
        }
    }

    public final boolean tryLand(long now) {
        this.play(5, now);
        // Climbing ends only once y is within 32 of the platform top. With top 100, y 131 snaps to
        // 132, then action 6 leads back to standing.
        if (this.y > this.platform.top + 32) return false;
        this.y = this.platform.top + 32;
        Game.releaseInput(1);
        this.setAction(0, 6);
        Sound.stop();
        return true;
    }

    public final boolean tryWallSlide(long now) {
        Ledge ledge;
        // Between 50 below the top and 20 above the bottom, a blocked cell 6 below makes the
        // player fall.
        if (this.y > this.platform.top + 50 && this.y < this.platform.bottom - 20 && !this.canMove(0, 6)) {
            Sound.stop();
            this.setState(11);
            return true;
        }
        this.play(8, now);
        // y is clamped to the platform bottom. A ledge within 3 below the feet ends the descent,
        // and the feet are placed one above it: ledge 300 and y 298 give y 299.
        if (this.y > this.platform.bottom) {
            this.y = this.platform.bottom;
        }
        if ((ledge = this.level.ledgeAt(this.x, this.y)) != null && this.y >= ledge.y - 3) {
            Sound.stop();
            this.y = ledge.y - 1;
            Game.releaseInput(2);
            this.setAction(0, 9);
            return true;
        }
        return false;
    }

    private void updateLadder(long now) {
        // Input 1 climbs and input 2 descends. A first tap only starts the timer, and the timing
        // runs only while bit 2 of Game.input is clear.
        if (this.canAct(1)) {
            this.tryLand(now);
            return;
        }
        if (this.canAct(2)) {
            // a second tap within 400 ms drops straight down
            if ((Game.input & 2) == 0) {
                if (this.timer == -1L) {
                    this.timer = Game.clock();
                } else {
                    Ledge ledge;
                    long elapsed = Game.clock() - this.timer;
                    // The drop also needs no type-2 overlap and a ledge no more than 80 below.
                    if (elapsed <= 400L && this.level.collide(this.hitbox, 2) == -1 && (ledge = this.level.ledgeAt(this.x, this.y)) != null && ledge.y - this.y <= 80) {
                        Sound.stop();
                        Game.releaseInput(2);
                        this.setState(11);
                        this.timer = -1L;
                        return;
                    }
                    this.timer = -1L;
                }
            }
            this.tryWallSlide(now);
            return;
        } else {
            // With no vertical input the player stays on the platform, and input 4 or 8 only
            // changes the facing.
            Sound.stop();
            if (this.canAct(4)) {
                this.direction = 1;
                return;
            }
            if (this.canAct(8)) {
                this.direction = 0;
            }
        }
    }

    private Enemy findNearestEnemy() {
        int count = this.level.counts[1];
        Enemy best = null;
        int bestDist = 9999999;
        for (int i = 0; i < count; ++i) {
            Enemy e = (Enemy)this.level.entities[1][i];
            // Only alerted, living enemies not in state 4 count. They must lie ahead, an equal x
            // counting either way, and from 40 above to 20 below the feet; the smallest horizontal
            // gap wins.
            if (e.alerted == 0 || e.state == 4 || !e.isAlive()) continue;
            if (this.direction == 0 && e.x < this.x) continue;
            if (this.direction == 1 && e.x > this.x) continue;
            if (e.y < this.y - 40 || e.y > this.y + 20) continue;
            int dist = e.x - this.x;
            if (dist < 0) {
                dist = -dist;
            }
            if (dist >= bestDist) continue;
            bestDist = dist;
            best = e;
        }
        return best;
    }

    private boolean tryEnemyHit() {
        Level lvl = Game.level;
        Enemy foe = this.findNearestEnemy();
        if (foe == null) {
            return false;
        }
        // A kind-2 enemy facing the player, by the odd-direction-moves-left rule, stops the shot
        // with a spark 31 up its body and takes no damage.
        if (foe.def.kind == 2) {
            if (this.x < foe.x) {
                if (foe.direction == 1) {
                    lvl.spawnFx(foe.x + 3, foe.y - 31, 17, (byte) 0);
                    return true;
                }
            } else if (this.x > foe.x && foe.direction == 0) {
                lvl.spawnFx(foe.x - 3, foe.y - 31, 17, (byte) 1);
                return true;
            }
        }
        // Otherwise the span between the two x values is checked at chest height. When clear, the
        // enemy takes a hit of 1; when blocked, false lets fireShot spark the wall instead.
        int ty = this.hitbox.top + 8;
        int left = this.x;
        int right = foe.x;
        if (right < left) {
            int tmp = right;
            right = left;
            left = tmp;
        }
        if (!lvl.isBlocked(left, right, ty)) {
            foe.hit(1, false);
            return true;
        }
        return false;
    }

    private boolean canStepDown() {
        // Looks for ground edges one below the feet in each 8-pixel half; both present means the
        // player is standing.
        Ground left = this.level.groundAt(this.y + 1, this.x - 8, this.x, true);
        Ground right = this.level.groundAt(this.y + 1, this.x, this.x + 8, false);
        if (left != null && right != null) {
            return false;
        }
        this.pushOffset = 0;
        // One edge pushes the body past it. At x 100, a left edge at 97 gives 97 - 92 + 1 = 6, and
        // a right edge at 104 gives 104 - 108 - 1 = -5. The shifted box, down to one below the
        // feet, must be clear.
        if (left != null) {
            this.pushOffset += left.x - (this.x - 8) + 1;
        }
        if (right != null) {
            this.pushOffset = right.x - (this.x + 8) - 1;
        }
        Rect box = new Rect(this.x - 8 + this.pushOffset, this.y - 38, this.x + 8 + this.pushOffset, this.y + 1);
        if (this.level.collide(box, 3) != -1) {
            return false;
        }
        return true;
    }

    private boolean dropToGround() {
        Ledge ledge = this.level.ledgeAt(this.x, this.y);
        if (ledge == null) {
            return false;
        }
        // The feet rest one above a ledge, so y + 1 equal to ledge.y means the player stands on it
        // and nothing changes.
        if (this.y + 1 == ledge.y) {
            return true;
        }
        if (!this.canStepDown()) {
            return false;
        }
        this.setState(11);
        return true;
    }

    private void updateFall(long now) {
        int fallDist;
        this.play(22, now);
        int i = 0;
        // Drops up to 12 pixels per update, sliding by pushOffset on each step.
        while (i < 12 && this.canStepDown()) {
            ++this.y;
            this.x += this.pushOffset;
            ++i;
        }
        // Fewer than 12 steps means the player touched ground during this update. A drop of more
        // than 110 pixels from jumpStartY kills the player with cause 1, unless input 5's
        // counterpart, input 4, is held.
        if (i < 12) {
            if (this.phase <= 0) {
                this.setState(13);
                return;
            }
            fallDist = this.y - this.jumpStartY;
            if (fallDist > 110 && !Game.isHeld(4)) {
                this.die(1);
            } else {
                Game.releaseInput(2);
                this.setState(0);
            }
        }
    }

    public final void die(int cause) {
        // These states make the player ignore death: action 7, held input 4, an open
        // dialog, states 23, 22 and 28, or phase already 0.
        if (this.state == 255 && this.actionParam == 7) {
            return;
        }
        if (Game.isHeld(4) || Game.dialog.isOpen()) {
            return;
        }
        if (this.state == 23 || this.state == 22 || this.state == 28) {
            return;
        }
        if (this.phase == 0) {
            return;
        }
        // A carried enemy is released and a hostage handed back before the state changes.
        if (this.state == 14) {
            this.grabbedTarget.release();
        }
        if (this.state == 27) {
            this.target.state = 7;
        }
        this.deathCause = cause;
        this.phase = 0;
        this.hidden = true;
        this.busy = false;
        // A death in the platform states pushes y down to at least 42 below the platform top.
        if ((this.state == 6 || this.state == 255 && (this.actionParam == 6 || this.actionParam == 7)) && this.y < this.platform.top + 42) {
            this.y = this.platform.top + 42;
        }
        // A dying player over open space falls first through state 11, which setState still
        // allows, and updateFall switches to state 13 on landing.
        if (this.canStepDown()) {
            this.dropToGround();
        } else {
            this.setState(13);
        }
    }

    private void updateDeath(long now) {
        this.attackState.update(now);
        if (this.deathCause == 2) {
            // Sound 7 plays on the tick the player switches into animation 36.
            if (this.animIndex != 36) {
                Game.playSound(7);
            }
            this.play(36, now);
        } else if (this.deathCause == 4) {
            // The frame test runs before play, so the sound plays once, on the tick that starts
            // the marked frame.
            boolean fired = (this.animIndex == 35 && this.frameIndex == 2 && this.elapsed == 0L);
            this.play(35, now);
            if (fired) {
                Game.playSound(0);
            }
        } else {
            boolean fired = (this.animIndex == 16 && this.frameIndex == 1 && this.elapsed == 0L);
            this.play(16, now);
            if (fired) {
                Game.playSound(0);
            }
        }
        // The level ends only after the animation finishes and Game.countdown has reached 768.
        if (this.finished() && Game.countdown >= 768) {
            Sound.reset();
            Sound.play(12);
            Game.mode = 8;
            Game.levelDone = true;
        }
    }

    public final void endGrab() {
        this.setState(0);
        // A carried kind-2 enemy becomes a hostage; any other leaves the player standing.
        if (this.grabbedTarget.def.kind == 2) {
            this.target = this.grabbedTarget;
            this.target.state = 11;
            this.setState(27);
            this.direction = this.target.direction;
            this.updateHostage(0L);
            Game.releaseInput(16);
            this.x = this.target.x;
        }
    }

    private boolean tryEnterDoor() {
        int count = this.level.counts[17];
        // Entering needs Game.hasWeapon. A group-17 entity in state 0 matches from 90 left to 80
        // right of it and 30 above to 40 below.
        if (Game.hasWeapon == 0) {
            return false;
        }
        int i = 0;
        while (i < count) {
            Boss door = (Boss)this.level.entities[17][i];
            if (door.state == 0 && this.y >= door.y - 30 && this.y <= door.y + 40 && this.x >= door.x - 90 && this.x <= door.x + 80) {
                Game.releaseInput(16);
                this.boss = door;
                door.begin();
                this.setState(32);
                return true;
            }
            ++i;
        }
        return false;
    }

    public final boolean tryPlunger() {
        int count = this.level.counts[10];
        Entity[] list = this.level.entities[10];
        int i = 0;
        while (i < count) {
            Pickup p = (Pickup)list[i];
            // A state-0 pickup matches from its y to 40 below and within 30 horizontally. The
            // player stands 14 to the side it is approached from, and the pickup shows its first
            // frame.
            if (p.state != 0 || this.y < p.y || this.y > p.y + 40 || this.x < p.x - 30 || this.x > p.x + 30) {
                ++i;
                continue;
            }
            if (this.direction == 0) {
                this.x = p.x - 14;
            } else {
                this.x = p.x + 14;
            }
            this.pickup = p;
            p.state = 1;
            this.pickup.frameIndex = 0;
            this.pickup.advanceFrame();
            this.setState(15);
            return true;
        }
        return false;
    }

    private void updatePlunger(long now) {
        // The pickup is used on frame 1. When the animation ends the player goes to state 26,
        // which has no update case here.
        if (this.play(23, now) && this.frameIndex == 1) {
            this.pickup.use();
        }
        if (this.finished()) {
            Game.resetTimer();
            this.setState(26);
            this.pickup.state = 2;
        }
    }

    private void updatePlantCharge(long now) {
        // Walks toward the boss x, clamping any overshoot, then plays animation 33 and shows a
        // message when it finishes.
        if (this.x < this.boss.x) {
            this.direction = 0;
            this.play(2, now);
            if (this.x > this.boss.x) {
                this.x = this.boss.x;
            }
        } else if (this.x > this.boss.x) {
            this.direction = 1;
            this.play(2, now);
            if (this.x < this.boss.x) {
                this.x = this.boss.x;
            }
        } else {
            this.play(33, now);
            if (this.finished()) {
                Game.level.showMessage(2, 32, Game.viewport.x / 2, Game.viewport.y / 2, 1000);
                this.setState(33);
            }
        }
    }

    private void updateRetreat(long now) {
        Point origin = Game.level.view;
        // Walks back to 85 left of the boss, then faces forward and advances the boss once.
        int end = this.boss.x - 85;
        if (this.x > end) {
            this.direction = 1;
            this.play(2, now);
            if (this.x <= end) {
                this.x = end;
                this.direction = 0;
                this.boss.advance();
            }
            return;
        }
        this.play(34, now);
        // Holds animation 34 until the boss reaches state 4, then unlocks the view.
        if (this.boss.state != 4) return;
        Game.level.view.locked = false;
        // Offsets from the player to a point relative to the view origin. x 500 with posX 300
        // gives dashX -160, so dashStepX is +3; dashY works the same way with steps of 1.
        this.dashX = -(this.x - 40 - origin.posX);
        this.dashTimer = 0;
        if (this.dashX > 0) {
            this.dashStepX = -3;
        } else {
            this.dashStepX = 3;
        }
        this.dashY = -(this.y - (Game.groundY - 18) - origin.posY);
        this.moveX = 0;
        if (this.dashY > 0) {
            this.dashStepY = -1;
        } else {
            this.dashStepY = 1;
        }
        this.setState(0);
    }

    private void updateCover(long now) {
        if (this.canAct(1024)) {
            this.enterSlow();
            return;
        }
        this.play(24, now);
        // Input 1 leaves cover, and movement or attack leaves and is handled by updateIdle in the
        // same tick.
        if (this.canAct(1)) {
            Game.releaseInput(1);
            this.setState(0);
            return;
        }
        if (this.canAct(4) || this.canAct(8) || this.canAct(16)) {
            this.setState(0);
            this.updateIdle(0L);
        }
    }

    public final boolean advanceStep(long now) {
        // Adds now and takes a step only once more than 90 has built up. Returns true when the
        // push ends, either because the entity left the feet level or because it cannot shift 4
        // further.
        this.elapsed += now;
        if (this.elapsed <= 90L) {
            return false;
        }
        this.elapsed = 0L;
        if (this.ladder.y != this.y) {
            this.setState(0);
            return true;
        }
        int dx = this.direction == 0 ? 4 : -4;
        if (this.ladder.canShift(dx)) {
            this.ladder.shift(dx);
            // The frame wraps to 0 after the last one, and advanceFrame then moves the player by
            // that frame's offset beside the moved entity.
            ++this.frameIndex;
            if (this.frameIndex >= this.animations[this.animIndex].frameCount) {
                this.frameIndex = 0;
            }
            this.advanceFrame();
            return false;
        }
        this.setState(0);
        return true;
    }

    private void updatePush(long now) {
        // The push continues only while the input for the current facing is pressed; an open
        // dialog keeps the state.
        boolean moving = (this.direction == 0 && this.canAct(8) || this.direction == 1 && this.canAct(4));
        if (moving) {
            this.advanceStep(now);
            return;
        }
        if (!Game.dialog.isOpen()) {
            this.setState(0);
        }
    }

    /**
     * Looks for a ground edge up to 50 ahead at the feet and at 27 above. The upper edge wins when
     * it is nearer or no more than 20 beyond the lower one.
     */
    public final void checkLedge() {
        Ground g1 = null;
        Ground g2 = null;
        if (this.direction == 0) {
            g1 = this.level.groundAt(this.y, this.x, this.x + 50, false);
        } else {
            g1 = this.level.groundAt(this.y, this.x - 50, this.x, true);
        }
        if (this.direction == 0) {
            g2 = this.level.groundAt(this.y - 27, this.x, this.x + 50, false);
        } else {
            g2 = this.level.groundAt(this.y - 27, this.x - 50, this.x, true);
        }
        if (g1 != null && g2 != null) {
            if (this.direction == 0) {
                if (g1.x > g2.x || g2.x - g1.x < 20) {
                    g1 = g2;
                }
            } else if (this.direction == 1 && (g1.x < g2.x || g1.x - g2.x < 20)) {
                g1 = g2;
            }
        }
        // No edge, or one beyond reach (33 ahead when facing right, 25 when facing left), makes
        // the player jump instead.
        if (g1 == null) {
            this.setState(3);
            return;
        }
        int dist = g1.x - this.x;
        if (this.direction == 0 && dist >= 33) {
            this.setState(3);
            return;
        }
        if (this.direction == 1 && dist <= -25) {
            this.setState(3);
            return;
        }
        // Edges 70 or more above the feet, or ones that carry a group-5 door, are ignored.
        int depth = this.y - g1.y;
        if (depth >= 70) {
            return;
        }
        int count = this.level.counts[5];
        Entity[] list = this.level.entities[5];
        for (int i = 0; i < count; ++i) {
            Door d = (Door)list[i];
            if (d.ground != g1) continue;
            return;
        }
        // The 32-wide space above the edge must be clear. With y 200 and an edge at 160, depth 40
        // checks 115 to 159.
        Rect box = new Rect(g1.x - 16, this.y - 45 - depth, g1.x + 16, this.y - depth - 1);
        if (this.direction == 1) {
            box.right = g1.x + 16;
            box.left = g1.x - 16;
        }
        if (this.level.collide(box, 3) != -1) {
            return;
        }
        // A step of 32 or less is taken with action 25. Higher ledges place the player 21 short of
        // the edge and start the climb in state 18.
        if (depth <= 32) {
            this.setAction(0, 25);
            return;
        }
        if (this.direction == 0) {
            this.x = g1.x - 21;
        } else {
            this.x = g1.x + 21;
        }
        this.landing = g1;
        this.setState(18);
    }

    private void updateClimbUp(long now) {
        // The body is moved up onto the ledge at frame 3 of the climb animation.
        if (this.play(26, now) && this.frameIndex == 3) {
            this.y = this.landing.y + 45;
        }
        if (this.finished()) {
            this.setState(0);
        }
    }

    /**
     * Draws the hitbox outline in green in screen coordinates, plus a red 3x3 square with a yellow
     * centre on the foot point.
     */
    public final void drawHitbox(Point origin) {
        Game.setColor(0, 255, 0);
        Game.drawLine(this.hitbox.left - origin.posX, this.hitbox.top - origin.posY, this.hitbox.right - origin.posX, this.hitbox.top - origin.posY);
        Game.drawLine(this.hitbox.left - origin.posX, this.hitbox.bottom - origin.posY, this.hitbox.right - origin.posX, this.hitbox.bottom - origin.posY);
        Game.drawLine(this.hitbox.left - origin.posX, this.hitbox.top - origin.posY, this.hitbox.left - origin.posX, this.hitbox.bottom - origin.posY);
        Game.drawLine(this.hitbox.right - origin.posX, this.hitbox.top - origin.posY, this.hitbox.right - origin.posX, this.hitbox.bottom - origin.posY);
        Game.setColor(255, 0, 0);
        int px = this.x - origin.posX;
        int py = this.y - origin.posY;
        Game.fillRect(px - 1, py - 1, 3, 3);
        Game.setColor(255, 255, 0);
        Game.fillRect(px, py, 1, 1);
    }

    public final void enterSlow() {
        // Saves state and weapon for exitSlow, and forces slot 2. Input 1024 is released so the
        // same press does not leave the state on the next tick.
        this.savedState = this.state;
        this.savedWeapon = this.weaponIndex;
        this.weaponIndex = 2;
        Game.releaseInput(1024);
        this.setState(19);
        this.anchorX = Game.viewport.posX;
        this.anchorY = Game.viewport.posY;
        Game.dash.start();
        Game.level.dirty = true;
    }

    public final void exitSlow() {
        Game.viewport.posX = this.anchorX;
        Game.viewport.posY = this.anchorY;
        Game.releaseInput(1024);
        this.weaponIndex = this.savedWeapon;
        this.setState(this.savedState);
        Game.level.dirty = true;
    }

    private void updateSlow(long now) {
        // Crawl and cover keep their own pose while aiming; any other saved state shows animation
        // 20.
        if (this.savedState != 4 && this.savedState != 16) {
            this.setAnimation(20);
        }
        Dash beam = Game.dash;
        if (this.canAct(1024)) {
            this.exitSlow();
            return;
        }
        // The player faces whichever side the target x is on.
        if (beam.targetX >= this.x) {
            this.direction = 0;
        } else {
            this.direction = 1;
        }
        // Fires only when the ray from the Game.dash point to the player's chest is clear and
        // Game.dash itself reports no block.
        if (this.canAct(16) && !this.level.rayBlocked(beam.x, beam.y, this.x, this.hitbox.top + 8, 0, 0) && !beam.isBlocked()) {
            Game.releaseInput(16);
            this.tryRelease(true);
        }
        beam.advance(now);
    }

    public final void tryRelease(boolean force) {
        Dash beam = Game.dash;
        // With slot 2 empty only a message appears; held input 5 fires without using ammo.
        if (this.ammo[2] == 0) {
            Game.level.showMessage(2, 121, Game.viewport.x / 2, 33, 800);
            return;
        }
        Game.playSound(6);
        if (!Game.isHeld(5)) {
            --this.ammo[2];
            Game.level.dirty = true;
            if (this.ammo[2] <= 0) {
                this.ammo[2] = 0;
                // An empty slot switches weapons only when force is set, and the weaponIndex check
                // below then leaves slow.
                if (force) {
                    this.updateAmmoState();
                }
            }
        }
        int count = this.level.counts[1];
        int aimX = beam.x;
        int aimY = beam.y;
        boolean headshot = false;
        for (int i = 0; i < count; ++i) {
            Enemy e = (Enemy)this.level.entities[1][i];
            if (e.alerted == 0) continue;
            // Each alerted enemy containing the aim point takes a hit of 10. A normal enemy uses a
            // box 8 wide and 39 tall. A kind-2 enemy uses a 9-wide strip 15 to 24 beside it on its
            // facing side, over the player's height from 39 to 18 above the feet.
            int left = e.x - 4;
            int right = e.x + 4;
            int top = e.y - 39;
            int bottom = e.y;
            if (e.def.kind == 2) {
                int minOff = -24;
                int maxOff = -15;
                if (e.direction == 1) {
                    minOff = 15;
                    maxOff = 24;
                }
                left = e.x + minOff;
                right = e.x + maxOff;
                top = this.y - 39;
                bottom = this.y - 18;
            }
            if (left <= aimX && aimX <= right && top <= aimY && aimY <= bottom) {
                // A hit in the top 5 pixels counts as a headshot: at e.y 200 that is aim y 161 to
                // 166.
                if (aimY <= e.y - 34) {
                    headshot = true;
                }
                e.hit(10, false);
            }
        }
        if (headshot && Game.mode != 4) {
            Game.level.showMessage(2, 61, Game.viewport.x / 2, 93, 1200);
            if (Game.mode != 4) {
                Game.level.headshots++;
            }
        }
        if (this.weaponIndex != 2) {
            this.exitSlow();
            return;
        }
        this.elapsed = 0L;
        // Game.dash shrinks by 20 after a shot, and state 20 grows it back.
        this.savedSightSize = Game.dash.size;
        Game.dash.size -= 20;
        Game.dash.advance(500L);
        Game.dash.trigger();
        this.setState(20);
    }

    private void updateRecover(long now) {
        // Size grows by 8 per update: from 40 toward 60 it goes 48, 56, 64, is clamped to 60, and
        // returns to state 19.
        Game.dash.size += 8;
        Game.resetTimer();
        Game.dash.advance(now);
        if (Game.dash.size >= this.savedSightSize) {
            Game.dash.size = this.savedSightSize;
            this.setState(19);
            return;
        }
    }

    public final boolean tryInteract() {
        int count = this.level.counts[13];
        int i = 0;
        while (i < count) {
            this.switchTarget = (Switch)this.level.entities[13][i];
            // A switch works only in state 0, with the player between top and bottom and within 36
            // horizontally.
            if (this.switchTarget.state != 0 || this.y < this.switchTarget.top || this.y > this.switchTarget.bottom || this.switchTarget.x - 36 > this.x || this.x > this.switchTarget.x + 36) {
                ++i;
                continue;
            }
            // A locked switch shows its own message and consumes inputs 1 and 2.
            if (this.switchTarget.isLocked()) {
                Game.releaseInput(1);
                Game.releaseInput(2);
                Game.level.showMessage(2, this.switchTarget.lockedMessage, Game.viewport.x >> 1, (Game.viewport.y >> 1) - 35, 2000);
                return true;
            }
            // A switch at another height is called to the player's y with message 98; one already
            // level takes the player aboard in state 22.
            if (this.switchTarget.y != this.y) {
                Game.level.showMessage(2, 98, Game.viewport.x / 2, Game.viewport.y / 3, 1000);
                Game.releaseInput(1);
                Game.releaseInput(2);
                this.switchTarget.setGoal(this.y);
            } else {
                this.x = this.switchTarget.x;
                this.setState(22);
                this.updateWait(0L);
            }
            return true;
        }
        return false;
    }

    public final void rideUp() {
        // Nothing happens at the top of the range. Otherwise the switch is sent to one above the
        // first ledge going up between its current y and its top, and state 23 carries the player,
        // hidden and not solid.
        if (this.y == this.switchTarget.top) {
            return;
        }
        Ledge ledge;
        if ((ledge = this.level.ledgeInRange(this.x, this.switchTarget.top, this.switchTarget.y, true)) == null) {
            return;
        }
        this.switchTarget.setGoal(ledge.y - 1);
        this.setState(23);
    }

    public final void rideDown() {
        // Mirror of rideUp: searches from 2 below the switch to 2 below its bottom.
        if (this.y == this.switchTarget.bottom) {
            return;
        }
        Ledge ledge;
        if ((ledge = this.level.ledgeInRange(this.x, this.switchTarget.y + 2, this.switchTarget.bottom + 2, false)) == null) {
            return;
        }
        this.switchTarget.setGoal(ledge.y - 1);
        this.setState(23);
    }

    private void updateWait(long now) {
        this.play(14, now);
        // A sideways input steps off and is handled by updateIdle in the same tick; input 1 rides
        // up and input 2 rides down.
        if (!this.canAct(4) && !this.canAct(8)) {
            if (this.canAct(1)) {
                this.rideUp();
                return;
            }
            if (this.canAct(2)) {
                this.rideDown();
                return;
            }
            return;
        }
        Game.releaseInput(1);
        Game.releaseInput(2);
        this.setState(0);
        this.updateIdle(0L);
    }

    // not drawn while carrying an enemy
    public final void draw(Point origin) {
        if (this.state == 14) {
            return;
        }
        super.draw(origin);
    }

    private void updateWarp(long now) {
        this.play(27, now);
        if (this.finished()) {
            // A warp point with no links sends the player back to standing, with message 118 when
            // it has no locked message.
            if (this.creature.refCount == 0) {
                this.setState(0);
                if (this.creature.lockedMessage == 0) {
                    Game.level.showMessage(2, 118, Game.viewport.x >> 1, (Game.viewport.y >> 1) - 20, 1000);
                }
                return;
            }
            // The prepared destination is applied only here, after the entry animation, and the
            // exit animation plays in state 25.
            this.x = this.pendingX;
            this.y = this.pendingY;
            this.direction = this.pendingFacing;
            this.flipped = this.pendingFlip;
            Game.viewport.follow(this, true);
            this.setState(25);
            this.setAnimation(28);
            this.destination.state = 0;
        }
    }

    private void updateWarpExit(long now) {
        this.play(28, now);
        if (this.finished()) {
            this.setState(0);
        }
    }

    private boolean tryWarp() {
        int count = this.level.counts[15];
        int i;
        // Takes the first group-15 entity within 18 horizontally and 32 vertically.
        for (i = 0; i < count; ++i) {
            this.creature = (Creature)Game.level.entities[15][i];
            if (Math.abs(this.x - this.creature.x) < 18 && Math.abs(this.y - this.creature.y) < 32) {
                break;
            }
        }
        if (i == count) {
            return false;
        }
        int crateCount = this.level.counts[9];
        Entity[] list = this.level.entities[9];
        // Any group-9 entity within 32 vertically and 42 horizontally of the warp point blocks it.
        for (int j = 0; j < crateCount; ++j) {
            Entity e = list[j];
            if (Math.abs(e.y - this.creature.y) <= 32 && Math.abs(e.x - this.creature.x) < 42) {
                return false;
            }
        }
        if (this.creature.isLocked()) {
            Game.releaseInput(1);
            Game.level.showMessage(2, this.creature.lockedMessage, Game.viewport.x >> 1, (Game.viewport.y >> 1) - 15, 2000);
            return true;
        }
        if (this.creature.refCount > 0) {
            // The destination creature is the index held in the low byte of refs[0]. The landing
            // y is one above the first ledge up to 200 below it.
            this.destination = (Creature)Game.level.entities[15][this.creature.refs[0] & 0xff];
            this.pendingFlip = this.creature.flipped;
            this.pendingX = this.destination.x;
            this.pendingY = this.level.ledgeInRange(this.pendingX, this.destination.y, this.destination.y + 200, false).y - 1;
            this.creature.state = 1;
            this.pendingFacing = this.creature.facing;
        }
        // State 24 starts even with no links, and updateWarp then returns the player to standing.
        this.x = this.creature.x;
        this.setState(24);
        return true;
    }

    /**
     * Moves one pixel right, no further than maxX, then drops up to 4. Returns true when y reaches
     * targetY or the player lands in state 0, and false while still falling freely.
     */
    public final boolean stepToward(int maxX, int targetY) {
        ++this.x;
        if (this.x > maxX) {
            this.x = maxX;
        }
        int steps;
        for (steps = 0; steps < 4 && this.canStepDown(); ++steps) {
            ++this.y;
        }
        if (this.y >= targetY) {
            return true;
        }
        if (steps == 4) {
            return false;
        }
        this.setState(0);
        return true;
    }
}
