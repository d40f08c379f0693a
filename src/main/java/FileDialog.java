/*
 * Draws the file browser's main screen and its centred confirmation popups onto a Graphics
 * supplied by the caller. The three confirm methods build multi-line text from the panel's marks,
 * cursor and directories and pass it to drawDialog, which splits it at newlines and draws the
 * "[ask]" line as a pair of OK and cancel labels. drawFileList paints the whole list view: it
 * first pulls an out-of-range cursor back to the top, then draws the header, directory title,
 * cursor highlight, coloured entries, a scroll marker and the two panel tabs. Nothing here reads
 * keys; it only renders state held by BrowserCanvas.
 */
import javax.microedition.lcdui.Graphics;

public final class FileDialog {

    /** Show "Move" confirmation dialog */
    public static void confirmMove(BrowserCanvas browser, Graphics g) {
        String dest = browser.otherCanvas.currentDir;
        if (dest.length() > 1) {
            try {
                // Keeps only the last directory with its slashes: "/e/music/" (length 9) searches
                // back from index 7, finds the slash at 2 and yields "/music/". If no earlier
                // slash exists, substring throws and the full path is shown.
                dest = dest.substring(dest.lastIndexOf('/', dest.length() - 2), dest.length());
            } catch (Exception e) { }
        }
        // Marked items take precedence; with none, the item under the cursor (cursor plus
        // scrollOffset) is named, and browser.overwrite switches to the overwrite wording.
        int selectedCount = FileListActions.countSelected(browser);
        if (selectedCount != 0) {
            drawDialog(new StringBuffer("Mobile ").append(selectedCount).append("T\u1eadp tin t\u01b0\u0300 ").append(dest).append("\n[ask]").toString(), browser, g);
            return;
        }
        if (!browser.overwrite) {
            drawDialog(new StringBuffer("Mobile ").append(browser.items[browser.cursor + browser.scrollOffset]).append("\n\u0110\u00ea\u0309 ").append(dest).append("\n[ask]").toString(), browser, g);
            return;
        }
        drawDialog("[Di chuy\u1ec3n] b\u1ea1n mu\u1ed1n ghi \u0111\u00e8 l\u00ean file g\u1ed1c " + browser.items[browser.cursor + browser.scrollOffset] + "\n[ask]", browser, g);
    }

    /** Show "Copy" confirmation dialog */
    public static void confirmCopy(BrowserCanvas browser, Graphics g) {
        String dest = browser.otherCanvas.currentDir;
        if (dest.length() > 1) {
            try {
                // Same shortening of the destination as in confirmMove.
                dest = dest.substring(dest.lastIndexOf('/', dest.length() - 2), dest.length());
            } catch (Exception e) { }
        }
        int selectedCount = FileListActions.countSelected(browser);
        if (selectedCount != 0) {
            drawDialog(new StringBuffer("C\u00e1c b\u1ea3n sao ").append(selectedCount).append("T\u1eadp tin t\u01b0\u0300 ").append(dest).append("\n[ask]").toString(), browser, g);
            return;
        }
        if (!browser.overwrite) {
            drawDialog(new StringBuffer("C\u00e1c b\u1ea3n sao ").append(browser.items[browser.cursor + browser.scrollOffset]).append("\n\u0110\u00ea\u0309 ").append(dest).append("\n[ask]").toString(), browser, g);
            return;
        }
        drawDialog("[Copy] ghi \u0111\u00e8 l\u00ean c\u00e1c t\u1eadp tin ban \u0111\u1ea7u " + browser.items[browser.cursor + browser.scrollOffset] + "\n[ask]", browser, g);
    }

    /** Show "Delete" confirmation dialog */
    public static void confirmDelete(BrowserCanvas browser, Graphics g) {
        String currentDir = browser.currentDir;
        if (currentDir.length() > 1) {
            try {
                // The panel's own directory is shortened the same way as the destination in
                // confirmMove.
                currentDir = currentDir.substring(currentDir.lastIndexOf('/', currentDir.length() - 2), currentDir.length());
            } catch (Exception e) { }
        }
        int selectedCount = FileListActions.countSelected(browser);
        // With no marks, the dialog names the item under the cursor; otherwise it gives the count
        // of marked items.
        if (selectedCount == 0) {
            drawDialog(new StringBuffer("C\u00f3 x\u00f3a ").append(browser.items[browser.cursor + browser.scrollOffset]).append("\nT\u01b0\u0300 ").append(currentDir).append("\n[ask]").toString(), browser, g);
        } else {
            drawDialog(new StringBuffer("C\u00f3 x\u00f3a ").append(selectedCount).append("T\u00e2\u0323p tin t\u01b0\u0300 ").append(currentDir).append("\n[ask]").toString(), browser, g);
        }
    }

    /** Draw the file list (main screen) */
    public static void drawFileList(BrowserCanvas browser, Graphics graphics) {
        // Resets to the top when the cursor or offset went negative or points past the last item.
        if (browser.cursor < 0 || browser.scrollOffset < 0
                || browser.items.length <= browser.cursor + browser.scrollOffset) {
            browser.cursor = 0;
            browser.scrollOffset = 0;
        }

        // Background
        graphics.setColor(0xE7E7E7);
        graphics.fillRect(0, 0, browser.screenWidth, browser.screenHeight);

        // Gradient header bar
        int gradientHeight = browser.lineHeight + 4;
        // Brightness peaks mid-bar: with lineHeight 16 the bar is 20 high and fadein is 9, so rows
        // 0, 9, 10 and 20 get grey levels 29, 110, 119 and 29, drawn bottom up from y 20 to y 0.
        int fadein = 180 / gradientHeight;
        for (int row = 0; row <= gradientHeight; row += 1) {
            if (row < gradientHeight / 2) {
                graphics.setColor((row + 1) * fadein + 20,
                                  (row + 1) * fadein + 20,
                                  (row + 1) * fadein + 20);
            } else {
                graphics.setColor((gradientHeight - row + 1) * fadein + 20,
                                  (gradientHeight - row + 1) * fadein + 20,
                                  (gradientHeight - row + 1) * fadein + 20);
            }
            graphics.drawLine(0, gradientHeight - row, browser.screenWidth, gradientHeight - row);
        }

        // Current directory title
        graphics.setColor(0xFFFFFF);
        int dirWidth = 0;
        // Width is summed per character. An overlong path is drawn right-aligned, so its end
        // shows.
        for (int i = 0; i < browser.currentDir.length(); i++) {
            dirWidth += browser.font.charWidth(browser.currentDir.charAt(i));
        }
        if (dirWidth < browser.screenWidth) {
            graphics.drawString(browser.currentDir, 1, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawString(browser.currentDir, browser.screenWidth - 1, 0, Graphics.TOP | Graphics.RIGHT);
        }

        // Highlighted row (cursor position); the fade switches at half the header height
        fadein = 60 / browser.lineHeight;
        for (int row = 0; row <= browser.lineHeight; row += 1) {
            if (row < gradientHeight / 2) {
                graphics.setColor((row + 1) * fadein + 200,
                                  (row + 1) * fadein + 200,
                                  (row + 1) * fadein + 200);
            } else {
                graphics.setColor((browser.lineHeight - row + 1) * fadein + 200,
                                  (browser.lineHeight - row + 1) * fadein + 200,
                                  (browser.lineHeight - row + 1) * fadein + 200);
            }
            graphics.drawLine(0,
                    (browser.cursor + 1) * browser.lineHeight + row + 8,
                    browser.screenWidth,
                    (browser.cursor + 1) * browser.lineHeight + row + 8);
        }

        // File list entries, coloured by extension
        int displayCount = Math.min(browser.visibleRows, browser.items.length);
        for (int i = 0; i < displayCount; ++i) {
            String filename = browser.items[i + browser.scrollOffset].toLowerCase();
            graphics.setColor(0x0);

            // Colour goes by the lower-cased suffix; names matching no group stay black.
            if (filename.endsWith(".jar") || filename.endsWith("_jar")
                    || filename.endsWith(".zip") || filename.endsWith(".nth")) {
                graphics.setColor(0xFF00FF);
            } else if (filename.endsWith(".jpg") || filename.endsWith(".png")
                       || filename.endsWith(".bmp") || filename.endsWith(".gif")) {
                graphics.setColor(0xBA55D3);
            } else if (filename.endsWith(".mp4") || filename.endsWith(".3gp")
                       || filename.endsWith(".mp3") || filename.endsWith(".wav")
                       || filename.endsWith(".mid")) {
                graphics.setColor(0x20AA20);
            } else if (filename.endsWith(".rar")) {
                graphics.setColor(0xFF0000);
            } else if (filename.endsWith(".txt") || filename.endsWith(".php")
                       || filename.endsWith(".htm") || filename.endsWith(".html")
                       || filename.endsWith(".css") || filename.endsWith(".java")
                       || filename.endsWith(".jad")) {
                graphics.setColor(0x6495ED);
            }

            // Marked items are drawn in bronze over their type colour; the length check leaves
            // items beyond a shorter selected array unmarked.
            if (browser.selected.length > browser.scrollOffset + i
                    && browser.selected[browser.scrollOffset + i]) {
                graphics.setColor(0xCD7F32);
            }

            graphics.drawString(browser.items[i + browser.scrollOffset],
                                0,
                                i * browser.lineHeight + browser.lineHeight + 9,
                                Graphics.TOP | Graphics.LEFT);
        }

        // Scroll indicator
        if (browser.items.length > 1) {
            int indicatorX = browser.screenWidth - 2;
            // The marker's top moves in proportion to the cursor's item index across the space
            // below the header: screenHeight 320, header 20 and 11 items put item 5 at y 165 and
            // item 10 at y 310, its 10-pixel mark ending at the bottom. Lists of one item or none
            // draw no marker, which also avoids dividing by zero.
            int indicatorY = (browser.scrollOffset + browser.cursor) * (browser.screenHeight - gradientHeight - 10)
                             / (browser.items.length - 1)
                             + gradientHeight;
            graphics.setColor(0x0);
            graphics.drawLine(indicatorX - 1, indicatorY + 1, indicatorX - 1, indicatorY + 8);
            graphics.drawLine(indicatorX, indicatorY, indicatorX, indicatorY + 10);
            graphics.drawLine(indicatorX + 1, indicatorY, indicatorX + 1, indicatorY + 10);
        }

        // Panel tabs showing which of the two panels is active
        if (!MrAn.instance.onFirstScreen) {
            graphics.setColor(0x0);
            graphics.drawRect(6, browser.lineHeight, browser.screenWidth / 2 - 12, 4);
            graphics.drawRect(browser.screenWidth / 2 + 6, browser.lineHeight + 1, browser.screenWidth / 2 - 12, 3);
            graphics.setColor(0xE7E7E7);
            graphics.fillRect(7, browser.lineHeight + 1, browser.screenWidth / 2 - 14, 4);
            graphics.setColor(0x777777);
            graphics.fillRect(browser.screenWidth / 2 + 7, browser.lineHeight + 2, browser.screenWidth / 2 - 14, 2);
        } else {
            graphics.setColor(0x0);
            graphics.drawRect(6, browser.lineHeight + 1, browser.screenWidth / 2 - 12, 3);
            graphics.drawRect(browser.screenWidth / 2 + 6, browser.lineHeight, browser.screenWidth / 2 - 12, 4);
            graphics.setColor(0x777777);
            graphics.fillRect(7, browser.lineHeight + 2, browser.screenWidth / 2 - 14, 2);
            graphics.setColor(0xE7E7E7);
            graphics.fillRect(browser.screenWidth / 2 + 7, browser.lineHeight + 1, browser.screenWidth / 2 - 14, 4);
        }
    }

    /** Draw a centered dialog/popup */
    public static void drawDialog(String text, BrowserCanvas browser, Graphics g) {
        StringList lines = new StringList();

        // Text without a newline becomes one trimmed line.
        if (text.indexOf("\n") == -1) {
            lines.add(text.trim());
        } else {
            int startPos = 0;
            // A trailing newline is added so the split loop captures the last segment: "A\nB"
            // becomes lines "A" and "B", and text already ending in a newline gains no empty line.
            if (!text.endsWith("\n")) {
                text = text + "\n";
            }
            int newlinePos = text.indexOf("\n");
            while (newlinePos != -1) {
                lines.add(text.substring(startPos, newlinePos).trim());
                startPos = newlinePos + 1;
                newlinePos = text.indexOf("\n", newlinePos + 1);
            }
        }

        // The block is centred vertically: 4 lines of height 16 on a 320-pixel screen start at y
        // 128, with a black band reaching 7 pixels beyond the text above and below and a white
        // frame inside it.
        int dialogHeight = browser.lineHeight * lines.size();
        int startY = (browser.screenHeight - dialogHeight) / 2;

        g.setColor(0);
        g.fillRect(0, startY - 7, browser.screenWidth, dialogHeight + 14);
        g.setColor(0xFFFFFF);
        g.drawRect(3, startY - 4, browser.screenWidth - 6, dialogHeight + 8);

        for (int i = 0; i < lines.size(); ++i) {
            String line;
            // A line reading exactly "[ask]" becomes OK at a quarter of the width and cancel at
            // three quarters; other lines are measured character by character.
            if (!(line = lines.get(i)).equals("[ask]")) {
                int lineLength = 0;
                for (int j = 0; j < line.length(); ++j) {
                    lineLength += browser.font.charWidth(line.charAt(j));
                }
                // Lines wider than the screen are right-aligned, so their end stays visible;
                // others are centred.
                if (lineLength < browser.screenWidth) {
                    g.drawString(line, browser.screenWidth / 2, browser.lineHeight * i + startY, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawString(line, browser.screenWidth - 3, browser.lineHeight * i + startY, Graphics.TOP | Graphics.RIGHT);
                }
            } else {
                g.drawString("\u00A0[OK]", browser.screenWidth / 4, browser.lineHeight * i + startY, Graphics.TOP | Graphics.HCENTER);
                g.drawString("[H\u1ee7y b\u1ecf]", browser.screenWidth / 4 * 3, browser.lineHeight * i + startY, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }
}
