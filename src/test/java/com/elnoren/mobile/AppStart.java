/*
 * Draws the launcher screen under Robolectric with native graphics into one PNG and prints the
 * texts it shows. start() starts StandInServer first and then builds MainTabActivity. It draws the
 * activity's decor view into a bitmap and paints each shown dialog centered over a dimmed layer
 * before writing the file. The finally block stops the server whether or not any step fails.
 * printTexts walks one view tree depth first, once for the activity and once for each dialog.
 */
package com.elnoren.mobile;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.main.ui.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The app's start in its host here: starts the stand-in server, launches the launcher activity,
 * prints the texts on the screen and writes target/start.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            MainTabActivity activity = Robolectric.setupActivity(MainTabActivity.class);
            View decor = activity.getWindow().getDecorView();
            // The bitmap takes its size from the decor view after setupActivity has laid it out; a
            // zero width or height here would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            printTexts(decor);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                View dialogDecor = dialog.getWindow().getDecorView();
                // Each dialog first dims everything drawn so far with a translucent black fill, so
                // with two dialogs the first one is dimmed again under the second.
                canvas.drawColor(0x99000000);
                canvas.save();
                // Centers the dialog: on a 1080-wide screen a 900-wide dialog is shifted (1080 −
                // 900) / 2 = 90 pixels; the save/restore pair keeps that shift out of the next
                // dialog.
                canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
                dialogDecor.draw(canvas);
                canvas.restore();
                printTexts(dialogDecor);
            }
            // The path is relative, so a target directory must already exist under the working
            // directory or the stream fails to open.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/start.png");
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view skips its whole subtree, because the return comes before the
        // children are visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so blank labels print no empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
