/*
 * Opens LoginInfoActivity for puid 101 while a different user, 12/102, is signed in, and waits
 * until the name that UserRoutes holds for 101 shows in nameView. The wait is needed because the
 * name reaches the view only after setup returns.
 */
package com.elnoren.mobile.login.ui;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRule;
import standin.UserRoutes;


@RunWith(RobolectricTestRunner.class)
public class LoginInfoActivityTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void showsTheUsersNameFromTheServer() throws Exception {
        standIn.server.area(UserRoutes.class).addUser("11", "101", "张三");
        StandInRule.signIn("12", "102", "李四");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginInfoActivity.class);
        intent.putExtra("puid", "101");
        final LoginInfoActivity activity = Robolectric.buildActivity(LoginInfoActivity.class, intent).setup().get();
        StandInRule.await(() -> "张三".contentEquals(activity.nameView.getText()));
    }
}
