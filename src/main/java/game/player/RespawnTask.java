package game.player;

import game.screen.MenuScreen;

import java.util.TimerTask;

/**
 * Runs once a timed sprint is over: stops the player and switches to the next screen.
 */


final class RespawnTask extends TimerTask
{
  final Player owner;

   RespawnTask(Player owner)
    {
  	super();
    this.owner = owner;
    }

     /**
      * Called once on the Timer thread after a timed sprint; moves the player to y 700 and shows the
      * menu.
      */
     @Override
     public final void run()
    {
     owner.setSpeedY(0.0F);
     owner.setY(700F);

     owner.sprinting = false;
     owner.world.setPaused(true);
     owner.world.timeBar.setVisible(false);
     owner.world.controls.setVisible(false);
     owner.world.screens.show(new MenuScreen(owner.world));
    }
}
