/*
 * Drives the player sprite once per tick. update expires the shield, runs the grow-and-shrink
 * scale pulse, scans up to 20 stage items for pickups, enemies and obstacles, then steps a state
 * machine keyed by integer states: 11 on ground, 12 flight or sprint, 71 and 72 jumps, 81 and 83
 * falls, 82 attached. setState sets up each state on entry, giving it a collision size, sound,
 * effect and jump impulse; handleCollision and setState write flags such as blocked, sprinting and
 * scaling, which update reads. overlapsLower and overlapsUpper test only the first few platforms
 * in the stage list, and overlapsUpper leaves a ground rectangle in bounds for landing. A timed
 * sprint ends by scheduling a RespawnTask on a shared daemon Timer.
 */
package game.player;

import android.graphics.Rect;

import game.Preferences;

import java.util.Timer;

import jjx.game.commn.MathUtil;
import jjx.game.commn.Sprite;

//*******************************************************************************************//
// The player object.                                                                        //
//*******************************************************************************************//


public final class Player extends Sprite
{
    /**
     * Milliseconds a non-timed sprint lasts, loaded in the constructor; being static, every Player
     * shares the value last loaded.
     */
    public static float sprintDuration;

    /**
     * Milliseconds, counted from scaleStart, before a scaled-up player starts shrinking back.
     */
    public static float pulseDelay;

    /**
     * Milliseconds the shield stays on, counted from shieldStart.
     */
    public static float shieldDuration;

    // One thread for every respawn, so that none is left behind after its task.
    private static final Timer respawnTimer = new Timer(true);

    /**
     * Set on entering state 12 and cleared when the sprint ends; while true, touched enemies and
     * obstacles are removed instead of hurting or stopping the player.
     */
    public boolean sprinting;
    public boolean introducing;
    /**
     * Direction of the vertical bob in state 12: true moves down 10 per tick until y passes 400,
     * false moves up until y drops below 200.
     */
    public boolean bobbingDown;
    /**
     * Second phase of the scale pulse, true while shrinking from 1.5 back to 1.0.
     */
    public boolean shrinking;
    public long shieldStart;
    public boolean shielded;
    public boolean scaling;
    public long scaleStart;
    /**
     * Makes a sprint last a fixed 10 s, drives world.timeBar and ends it with a RespawnTask
     * instead of a jump.
     */
    public boolean timedMode;
    public long sprintStart;
    /**
     * Stops forward movement in states 11, 71, 72, 81, 82 and 83; state 12 ignores it.
     */
    public boolean blocked;
    /**
     * True after a pickup sound has played; further pickup sounds are skipped until cooldownTicks
     * passes 15.
     */
    private boolean hitSoundPending;
    // Slows down repeated hit sounds
    private int cooldownTicks;
    /**
     * Moves state 11 into state 82; once it turns false in state 82, the player goes back to 11
     * unless an obstacle is above.
     */
    public boolean attached;
    /**
     * Maps animation slots to frame ids; setAltForm swaps some slots to alternate frames.
     */
    private int[] animFrames = {0,1,2,3,4,5,6,7,8,9};

    public boolean altForm;

    /**
     * Switches between the normal and the alternate animation set.
     */

    public final void setAltForm(boolean alt)
    {
        // Only slots 0, 1, 3, 6, 7 and 9 are remapped; the other slots show the same frame in both
        // forms.
        altForm = alt;

        animFrames[0] = alt? 10 : 0;
        animFrames[3] = alt? 14 : 3;
        animFrames[1] = alt? 12 : 1;
        animFrames[7] = alt? 18 : 7;
        animFrames[3] = alt? 14 : 3;
        animFrames[6] = alt? 17 : 6;
        animFrames[9] = alt? 11 : 9;

        // The fly sound plays only on entering the alternate form; leaving it through an enemy hit
        // plays sprintEnd in handleCollision.
        if(alt)
        {
            SoundPlayer.getInstance().play(SoundPlayer.fly);
        }
    }

    /**
     * Stops at the first of up to five platforms whose front rectangle the player touches; a hit
     * keeps states 11 and 82 from moving forward.
     */
    private boolean overlapsLower()
    {

        boolean hit = false;

        // With no platforms the loop does not run and the result is false.
        int numActive = (world.stage.platforms.size() < 5)?
                                              world.stage.platforms.size() : 5;
        Bounds b;

        for(int i = 0; i < numActive; i ++)
           {
           b = (Bounds)world.stage.platforms.get(i);
           if(getRect().intersect(b.frontRect))
           {
               hit = true;
               break;
           }
        }
        return hit;
    }

    /**
     * Tests the ground rectangles of up to seven platforms; a false result makes states 11 and 82
     * fall.
     */
    private boolean overlapsUpper() {


        boolean hit = false;
        int numActive = (world.stage.platforms.size() < 7)?
                                              world.stage.platforms.size() : 7;

        Bounds b;

        for(int i = 0; i < numActive; i ++)
       {
           b = (Bounds)world.stage.platforms.get(i);
           // Copying before the test means that after a hit, bounds holds that platform's ground
           // rect, which states 81 and 83 use to place y; with no hit it holds the last rect
           // tested.
           bounds.set(b.groundRect);

           if(getRect().intersect(b.groundRect))
           {
               hit = true;
               break;
           }
       }
        return hit;
    }

    public Rect bounds;
    public Level world;

    public Player(String role, Level world)
    {
         super(role, world);

        this.world = world;

        // Preference times are multiplied by 1000 so they can be compared with currentTimeMillis
        // differences; a preference of 5 gives 5000 ms.
        sprintDuration = Preferences.getInstance().getTimeSprint() * 1000f;

        shieldDuration = Preferences.getInstance().getTimeSuckIn() * 1000f;

        pulseDelay = Preferences.getInstance().getTimeBig() * 1000f;

        // Starts at x 0, y 408, moving 7 px per tick plus the level's base speed.
        setX(0F);

        setY(408F);

        bounds = new Rect();

        setSpeedX(7.0F + world.baseSpeed);

        // Each normal frame and its alternate-form frame (0/10, 6/17, 7/18, 9/11) get the same
        // delay, so switching forms keeps the animation timing.
        setFrameDelay(0, 1);
        setFrameDelay(10, 1);
        setFrameDelay(6, 2);
        setFrameDelay(17, 2);
        setFrameDelay(7, 1);
        setFrameDelay(18, 1);
        setFrameDelay(9, 2);
        setFrameDelay(11, 2);

        // Role "role_1" starts in state 11; any other role starts the intro flight in state 12,
        // which update ends at level tick 186.
        if(role.equals("role_1"))
        setState(11);

        else
        {
            introducing = true;
            setState(12);
        }



    }


    /**
     * Applies the effect of touching item according to item.type and returns true only when it
     * removed an enemy or obstacle itself; update ignores the result and removes pickups on its
     * own.
     */
    private boolean handleCollision(Item item)
    {
        Marker marker;

        switch(item.type)
        {
            case 0:
                Level.createEffect(8);
                break;

            case 1:
                Level.createEffect(2);
                break;

            case 2:
                Level.createEffect(6);
                break;

            case 3:
                Level.createEffect(10);
                break;

            case 4:

             // A form pickup while already in the alternate form has no effect.
             if(!altForm)
             {
               setAltForm(true);
             }
             break;

            case 5:

                // A second shield pickup does not restart shieldStart, so the shield still ends at
                // its first deadline.
                if(!shielded)
                {
                 shielded = true;
                 shieldStart = System.currentTimeMillis();
                 SoundPlayer.getInstance().play(SoundPlayer.shield);
                }
                break;

            case 6:

                // As with the shield, a scale pickup during a pulse neither restarts nor extends
                // it.
                if(!scaling)
                {
                  scaleStart = System.currentTimeMillis();
                  scaling = true;
                  SoundPlayer.getInstance().play(SoundPlayer.grow);
                }
                break;

            case 7:
            case 9:

                // While scaling or sprinting, any enemy contact removes the enemy and leaves the
                // player unharmed.
                if(scaling || sprinting)
                {
                    world.stage.items.remove(item);
                    item.getLayer().setActive(item, false);
                    SoundPlayer.getInstance().play(SoundPlayer.pickup);
                    marker = Level.createEffect(world.enemyEffect);

                    if(marker != null)
                    {
                        marker.setX(item.getX() + (item.getSize().width / 2F));
                        marker.setY(item.getY() + item.getSize().height);
                    }

                    return true;
                }

                // Stomp test: the player wins when its y is less than the enemy's vertical middle.
                // For an enemy at y 300 with height 40 the middle is 320, so a player at y 310
                // bounces via state 71 and one at 330 goes on to the checks below.
                if(getY() < item.getY() + item.getSize().height / 2F)
                {

                    setState(71);
                    world.stage.items.remove(item);
                    item.getLayer().setActive(item, false);
                    SoundPlayer.getInstance().play(SoundPlayer.pickup);
                    marker = Level.createEffect(world.enemyEffect);

                    if(marker != null)
                    {
                        marker.setX(item.getX() + (item.getSize().width / 2F));
                        marker.setY(item.getY() + item.getSize().height);
                    }

                    return true;
                }

                // The alternate form absorbs one hit: it is lost and the enemy removed instead of
                // calling world.onPlayerHit. The shield gives no such protection.
                if(altForm)
                {
                    setAltForm(false);
                    world.stage.items.remove(item);
                    item.getLayer().setActive(item, false);
                    SoundPlayer.getInstance().play(SoundPlayer.sprintEnd);
                    marker = Level.createEffect(world.enemyEffect);

                    if(marker != null)
                    {
                        marker.setX(item.getX() + (item.getSize().width / 2F));
                        marker.setY(item.getY() + item.getSize().height);
                    }

                    return true;
                }

                SoundPlayer.getInstance().play(SoundPlayer.bump);
                world.onPlayerHit();

                break;

            case 8:

                // Ignored while already sprinting, in timed mode or during the intro.
                if(sprinting || timedMode || introducing)
                
                    return false;

                // Entering state 12 sets sprinting and restarts sprintStart.
                setState(12);
            
                break;

            case 10:
                Level.createEffect(4);
                break;

            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:

            // Obstacles are removed while scaling or sprinting; otherwise they set blocked, which
            // halts horizontal movement in every state that checks it.
            if(scaling || sprinting)
            {
                world.stage.items.remove(item);
                item.getLayer().setActive(item, false);

                marker = Level.createEffect(world.pinEffect);

                if(marker != null)
                {
                    marker.setX(item.getX() + item.getSize().width / 2F);
                    marker.setY(item.getY() + item.getSize().height);

                }
                return true;
            }
            if(!sprinting)
                this.blocked = true;

            break;

            default:
               break;
        }

        return false;
    }


    /**
     * Runs in a fixed order: timers and the scale pulse, the collision scan, the state step, then
     * the screen position. Flags set during the scan therefore already affect movement in the same
     * tick.
     */
    @Override
    public final void update()
    {
        int soundId = -1;
        Item item;
        Marker marker;

        if(shielded)
        {
            // The shield ends on the first tick after shieldDuration ms have passed since pickup.
            if((System.currentTimeMillis() - shieldStart) > shieldDuration)
               shielded = false;
        }

       if(scaling)
       {

         // Growth adds 0.01 per tick and reaches the 1.5 cap in 50 ticks from 1.0. It then holds
         // until pulseDelay ms after scaleStart, growth time included, and shrinks by 0.005 per
         // tick, taking 100 ticks back to 1.0.
         if(!shrinking)
         {
           setScaleX(getScaleX() + 0.01F);
           setScaleY(getScaleY() + 0.01F);

           if(getScaleX() >= 1.5F)
           {
              setScaleX(1.5F);
              setScaleY(1.5F);

              if(System.currentTimeMillis() - scaleStart > pulseDelay)
              {
                  shrinking = true;
                  // Called once per pulse, since shrinking is true from then on.
                  world.stage.warn();
              }
           }
         }

         else
         {
           setScaleX(getScaleX() - 0.005F);
           setScaleY(getScaleY() - 0.005F);

           if(getScaleX() <= 1.0F)
           {
               setScaleX(1.0F);
               setScaleY(1.0F);

               shrinking = false;
               scaling = false;
           }
         }
    }


        // An exception during the scan is printed and ends the scan and sound handling for this
        // tick; the state step below still runs.
        try
        {
            /* Collision detection */

        int count = (world.stage.items.size() < 20)?
                                             world.stage.items.size() : 20;

          
        // The index advances inside the branches rather than in the loop header, because removing
        // an item shifts later items down.
        for(int i = 0; i < count;)
        {
           item = (Item)world.stage.items.get(i);
                
           // Enemies (7, 9) and obstacles (11 to 16) go to the later branches; every other type is
           // handled as a pickup here.
           if(item.type != 7 && item.type != 9 && item.type != 11 && item.type != 12 &&
                      item.type != 13 && item.type != 14 && item.type != 15 && item.type != 16)
           {
            // The shield pulls pickups lying 0 to 200 px ahead toward a point half the player's
            // height above its y. item.rect is rebuilt so the overlap test below sees the new
            // position.
            if(shielded)
            {
                float xdiff = item.getX() - getX();
                if((xdiff < 200F) && (xdiff > 0F))
                {
                    float[] suckCopy = MathUtil.stepToward(50F, 
                                                    getX(), 
                                                    getY() - getHeight() / 2,
                                                    item.getX(),
                                                    item.getY());
                   item.setX(item.getX() + suckCopy[0]);
                   item.setY(item.getY() + suckCopy[1]);
                   item.rect.set((int)item.getX(),
                              (int)item.getY(),
                              (int)(item.getX() + item.getSize().width),
                              (int)(item.getY() + item.getSize().height));
                }
            }
                
            if(getRect().intersect(item.rect))
            {
                // Only the last pickup touched this tick decides the sound below.
                soundId = item.type;
                handleCollision(item);
                   world.stage.items.remove(item);
                   // i-- and count-- undo the shift caused by remove. With 20 items and a hit at
                   // index 4, the former item 5 is checked next at index 4, and the scan ends at
                   // index 18, covering the same original 20 items.
                   i--;
                   count--;
                   item.getLayer().setActive(item, false);

              marker = Level.createEffect(world.pickupEffect);

              if(marker != null)
              {
                   marker.setX(getX());
                   marker.setY(getY() - getHeight() / 2);
               }
            }

            i++;
          }

          else if(getRect().intersect(item.rect))
          {
              // Touching an enemy or obstacle ends the scan; items after it wait until the next
              // tick.
              handleCollision(item);
              break;
          }

           
           else
          {
              // Each untouched enemy or obstacle scanned clears blocked. If no enemy or obstacle
              // is among the scanned items, blocked keeps its old value.
              blocked = false;
              i++;
          }
        }

        // Pickup types without a sound case, such as 4, 5, 6 and 8, still start the 16-tick
        // cooldown without playing anything.
        if(!hitSoundPending)
        {


         if(soundId != -1)
         {
             hitSoundPending = true;

             switch(soundId)
             {
                 case 0:
                 SoundPlayer.getInstance().play(SoundPlayer.diamond);
                 break;

                 case 1:
                 SoundPlayer.getInstance().play(SoundPlayer.whiteStar);
                 break;

                 case 2:
                 SoundPlayer.getInstance().play(SoundPlayer.goldStar);
                 break;

                 case 3:
                 SoundPlayer.getInstance().play(SoundPlayer.bonus);
                 break;

                 case 10:
                 SoundPlayer.getInstance().play(SoundPlayer.jewel);
                 break;

                 default:
                 break;

             }
         }
       }

      else
       {
          if(++cooldownTicks > 15)
          {
             cooldownTicks = 0;
             hitSoundPending = false;
          }
       }
    }

        catch(Exception e)
        {
            e.printStackTrace();
        }
    
        
            
        switch (currentState) {
        // Checking attached last means it overrides a fall chosen earlier in the same tick.
        case 11:

            playAnimation(animFrames[0], true);

            if(!blocked && !overlapsLower())
            setX(getX() + getSpeedX());
 
            if(!overlapsUpper())
            {
              setSpeedY(0.0F);
              setState(81);
            }

            if (attached) 
            setState(82);
         
            break;

        case 12:

            // Forward movement here ignores blocked and platforms.
            playAnimation(animFrames[9], true);
 
            setX(getX() + getSpeedX());

            if(!bobbingDown)
            {
              setY(getY() - 10F);

              if(getY() < 200F)
                  bobbingDown = true;
            }

            else
            {

              setY(getY() + 10F);

              if(getY() > 400F)
                  bobbingDown = false;
            }

            if(introducing)
            {
                // The intro flight ends when the level tick reaches 186, returning to base speed
                // and jumping via state 71.
                if(Level.getTick() >= 186)
                {
                    SoundPlayer.getInstance().play(SoundPlayer.sprintEnd);
               setSpeedX(7.0F + world.baseSpeed);
               
            setSpeedY(0.0F);
            sprinting = false;
            introducing = false;
            setState(71);
            }

            // Only the intro path stops here; a normal sprint goes on to the timer below.
            break;

        }

            // Reached only when not introducing.
            float delay;

            // A timed sprint lasts a fixed 10 s; otherwise the preference value.
            if(timedMode)
                delay = 1000 * 10;
            
            else delay = sprintDuration;


            long now = System.currentTimeMillis();
            long diff = now - sprintStart;

            // A non-timed sprint ends with base speed and a jump. A timed one keeps its speed and
            // parks sprintStart at Long.MAX_VALUE, so now - sprintStart is hugely negative and
            // neither the end nor the warning fires again before RespawnTask runs 1200 ms later on
            // the Timer thread.
            if (diff > delay)
            {
                SoundPlayer.getInstance().play(SoundPlayer.sprintEnd);

                if(!timedMode)
                {
                setSpeedX(7.0F + world.baseSpeed);
                setSpeedY(0.0F);
                sprinting = false;
                setState(71);
                }

                else
                {
                 timedMode = false;
                 // Past 10000 ms, diff / 1000 is at least 10; 10050 ms gives 10 and a bar value of
                 // 0.
                 world.timeBar.setValue(260L - (diff / 1000) * 26);
                 // The sprint stays over: nothing more is timed until the respawn task runs.
                 sprintStart = Long.MAX_VALUE;
                 respawnTimer.schedule(new RespawnTask(this),
                                               1200);
                }

            break;
        }

            
            else if((delay - diff) < 1000F)
            {
                // Warns during the last second before the sprint ends.
                world.stage.warn();
            }
            
            // The bar loses 26 per full second: 260 at 0 s, 130 after 5 s, 0 after 10 s.
            if(timedMode)
                world.timeBar.setValue(260L - (diff / 1000) * 26);

            break;
            
        // setState(71) gave speedY -16; position moves before gravity, so the player rises
        // 16+15+...+1 = 136 px over 16 ticks and switches to falling when speedY reaches 0.
        case 71:

            playAnimation(animFrames[1], true);
            
            
            if(!blocked)
            setX(getX() + getSpeedX());
 
            setY(getY() + getSpeedY());
            setSpeedY(getSpeedY() + 1.0F);

            if (getSpeedY() >= 0.0F) {
                setState(81);
            }
            
            break;
            
        // With the -18 impulse the rise is up to 171 px, less if the clamp below stops it.
        case 72:

            playAnimation(animFrames[7], true);
 
            if(!blocked)
            setX(getX() + getSpeedX());

            setY(getY() + getSpeedY());
            // The high jump is clamped so y never goes above 150, or 220 while scaled up.
            int minTop = (scaling)? 220 : 150;

            if(getY() < minTop)
                setY(minTop);

            setSpeedY(getSpeedY() + 1.0F);

            if (getSpeedY() >= 0.0F) {
                setState(83);
            }
            
            break;

        // Here gravity is added before moving, unlike the jump states. Landing while scaled adds a
        // shake and the land sound.
        case 81:

            playAnimation(animFrames[3], true);
            setSpeedY(getSpeedY() + 1.0F);
            
            if(!blocked)
            setX(getX() + getSpeedX());

            setY(getY() + getSpeedY());

            if (overlapsUpper()) 
            {
                if(getScaleX() != 1F)
                {
                 world.stage.shake();
                 SoundPlayer.getInstance().play(SoundPlayer.land);
                }

                setSpeedY(0.0F);
                setState(11);
                // Places y one pixel below the top of the ground rect that overlapsUpper left in
                // bounds.
                setY(bounds.top + 1);
            }
            
            break;

        // Both checks below run. If attached is false and nothing is above, the later setState(11)
        // replaces a fall chosen just before.
        case 82:

          playAnimation(animFrames[6], true);
    
          if (!blocked) {

              if(!overlapsLower())
              setX(getX() + getSpeedX());
            }

            if(!overlapsUpper())
            {
                setState(81);
                setSpeedY(0.0F);
            }

            if (!attached) 
            {
                blocked = false;

                // intersect() overwrites this Rect with the overlap, so set() rebuilds it for
                // every item: the player's rect extended 50 px upward.
                Rect intersect = new Rect();
                Item check;

                int count = (world.stage.items.size() < 15) ?
                                          world.stage.items.size() : 15;

                for (int i = 0; i < count; i++) 
                {
                    check = (Item) world.stage.items.get(i);

                        if (check.type == 11
                                || check.type == 12
                                || check.type == 13
                                || check.type == 14
                                || check.type == 15
                                || check.type == 16
                                ) {
                              
                                  intersect.set(getRect().left,
                                                                         getRect().top - 50,
                                                                         getRect().right,
                                                                         getRect().bottom);
                                
                            if(intersect.intersect(check.rect)) 
                            {
                                blocked = true;
                                break;
                            }
                        }
                    }

                    // While an obstacle overlaps that area, the player stays in state 82 with
                    // blocked true.
                    if (!blocked) 
                    setState(11);
        
            }

            break;
            
        // Same landing as state 81, reached after a high jump.
        case 83:

          playAnimation(animFrames[3], true);
          
            setSpeedY(getSpeedY() + 1.0F);

             if (!blocked) {
            setX(getX() + getSpeedX());
            }

            setY(getY() + getSpeedY());

            if (overlapsUpper()) {
                
                if(getScaleX() != 1F)
              {
                  world.stage.shake();
                  SoundPlayer.getInstance().play(SoundPlayer.land);
              }
                
                setState(11);
                setY(bounds.top + 1);
                setSpeedY(0.0F);
            }
            
            break;

        default:
            break;
        }
        
        // Screen position is the world position minus the camera offset.
        setScreenPosition(getX() - jjx.game2d.Camera.getInstance().getOffsetX(),
                          getY() - jjx.game2d.Camera.getInstance().getOffsetY());
    }

        @Override
        public final void setState(int state)  
        {
         // The Sprite implementation runs first, then the per-state setup. States 81 and 83 get no
         // setup here, so they keep the collision size of the previous state.
         super.setState(state);
            
         switch (state) 
         {
            case 11:
            setCollisionSize(20, 80);
            break;
            
            case 12:
            setCollisionSize(20, 80);
            sprinting = true;
            // Reference time for the sprint timer in update.
            sprintStart = System.currentTimeMillis();
            SoundPlayer.getInstance().play(SoundPlayer.sprint);
            break;
            
            case 71:
            setCollisionSize(20, 80);
            SoundPlayer.getInstance().play(SoundPlayer.jump);
            // This impulse is what the gravity steps in update work off; re-entering 71 restarts
            // the jump.
            setSpeedY(-16F);
            Marker marker = Level.createEffect(world.jumpEffect);
         
            if(marker != null)
            {
                marker.setX(getX());
                marker.setY(getY());
            }

            break;
            
            case 72:
            setCollisionSize(20, 80);
            SoundPlayer.getInstance().play(SoundPlayer.highJump);
            setSpeedY(-18F);
            marker = Level.createEffect(world.highJumpEffect);
         
            if(marker != null)
            {
                marker.setX(getX());
                marker.setY(getY());
            }

            break;
          
        case 82:
        // The attached state uses a wide, flat collision box instead of 20 by 80.
        setCollisionSize(133, 30);
        marker = Level.createEffect(world.hugEffect);
         
        if(marker != null)
        {
            marker.setX(getX());
            marker.setY(getY());
        }
            
        break;

        default:
        break;
        }
    }
}
