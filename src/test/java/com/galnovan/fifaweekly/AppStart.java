package com.galnovan.fifaweekly;

import android.graphics.Bitmap;
import android.view.View;

import com.galnovan.fifaweekly.helper.BlurHelper;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: the real App and HomeActivity against the CDN stand-in, run until the issue list (or
 * the no-connection view) shows; prints what it shows and saves a screenshot to target/.
 * Left out of the plain test run; see the README for the command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        startHome();
        View noConnection = activity.findViewById(R.id.view_no_connection);
        waitFor(() -> noConnection.getVisibility() == View.VISIBLE
                || (issueList() != null && issueList().getChildCount() > 1));
        waitFor(() -> true);
        for (String row : shownIssues()) {
            System.out.println("SHOWN: " + row);
        }
        if (noConnection.getVisibility() == View.VISIBLE) {
            System.out.println("SHOWN: no connection");
        }
        Bitmap bitmap = BlurHelper.takeScreenShot(activity.getWindow().getDecorView());
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
