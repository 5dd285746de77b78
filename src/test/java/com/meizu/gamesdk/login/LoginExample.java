/*
 * Prints a game login on both routes LoginController takes, using LoginTest's helpers and one
 * GameCenter object. With the game center installed at version 4008005, the login leaves as an
 * activity start that the GameCenter answers. At version 42 the controller binds the GameCenter as
 * its login service. After each route the listener's answer and the account held by
 * PlatformAccount are printed.
 */
package com.meizu.gamesdk.login;

import android.app.Activity;
import android.content.Intent;

import com.meizu.gamecenter.service.GameCenter;
import com.meizu.gamesdk.platform.PlatformAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example, not a test: a game's login on both routes, against the game center stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameCenter gameCenter = new GameCenter("alice", "10001");

        System.out.println("---- game center 4008005: the activity route ----");
        LoginTest.installGameCenter(4008005, gameCenter);
        LoginTest.Result result = new LoginTest.Result();
        new LoginController(activity, result, LoginTest.APP).startLogin(1);
        // Robolectric records the started activity instead of launching it. Handing that intent to
        // gameCenter.answer plays the game center's reply.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("started " + started.getComponent());
        gameCenter.answer(started);
        // Idles the main looper until the listener is answered or 10 s pass.
        LoginTest.awaitResult(result);
        System.out.println("PlatformAccount: " + PlatformAccount.getInstance().getAccountInfo());

        System.out.println("---- game center 42: the bind route ----");
        // Installing again replaces the package at version 42, with the same GameCenter bound as
        // its login service.
        LoginTest.installGameCenter(42, gameCenter);
        result = new LoginTest.Result();
        new LoginController(activity, result, LoginTest.APP).startLogin(1);
        // No activity is answered on this route; the result arrives through the bound service.
        LoginTest.awaitResult(result);
        System.out.println("PlatformAccount: " + PlatformAccount.getInstance().getAccountInfo());
    }
}
