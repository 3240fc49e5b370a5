/*
 * Plays frame-based animations from tables read out of GameCanvas.spriteData and draws each frame
 * from spans of one strip image, mirroring with Sprite.TRANS_MIRROR where needed. An animSequences
 * row names a row of frame ids in animFrames plus a direction; advance steps through that row by
 * frameDurations and at its end jumps to an animation listed in transitions. setFrame turns a
 * frame definition into width, height and trimmed rows, and updateDrawX and updateDrawY turn the
 * origin into drawX and drawY. Tables must be loaded through create or copyFrom, and setAnimation
 * called, before advance or drawing, since currentFrame stays null until then. Visual changes
 * raise dirty, which drawClipped clears.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteAnimation {

    /**
     * Span i covers image columns frameBounds[i] up to frameBounds[i + 1], so every span width is
     * the difference of neighbouring entries.
     */
    public short[]   frameBounds;
    public Image     image;
    public int       imageHeight;

    /**
     * Per span, the image rows trimmed: from the top when the span is drawn as an upper part, from
     * the bottom when it is a lower part.
     */
    public short[]   spanTops;

    public short[][] frameData;      // frame definitions
    public short[][] frameOffsets;   // x,y draw offsets per frame
    public short[][] animFrames;     // frame index sequences per animation
    public short[][] frameDurations; // duration per frame per animation

    public short[][] animSequences; // animIndex + direction flag per animation
    public short[][] transitions;   // next anim for each transition

    public short[]   flags;          // extra flags

    /**
     * Layout as used here: [0] type, [1] upper span, [2] lower span, [3] and [4] x offsets of the
     * upper and lower part, [5] rows the parts overlap, [6] and [7] flip flags for the upper and
     * lower part.
     */
    public short[]   currentFrame;   // active frame def from frameData
    public short[]   currentSequence; // active entry of animSequences

    public int       frameId;         // index of the current frame definition
    public int       animId;          // current sequence ID
    public int       animIndex;       // which animFrames row is active
    public int       frameIndex;      // current position in animFrames row
    public int       frameDuration;   // duration of current frame (ticks)
    public int       elapsed;         // accumulated ticks
    public int       direction;    // 0=forward, 2=flipped
    public int       pendingTrigger; // queued transition trigger

    public boolean   visible;
    public   boolean dirty;        // needs redraw

    public int originX, originY;   // position on screen
    public int drawX, drawY;      // computed position for current frame+direction
    public int width,     height;
    public int lastDrawX, lastWidth, lastHeight;
    public int mirrorWidth;       // reference width for mirrored placement
    public int upperTop,  lowerTop; // top offsets into the image of the two frame parts

    /**
     * A value of -1 in frameId, animId and animIndex means nothing is selected yet. advance does
     * nothing while animId is negative, and a pendingTrigger of -1 means no trigger is queued.
     */
    public SpriteAnimation() {
        pendingTrigger = -1;
        frameId   = -1;
        animId    = -1;
        animIndex = -1;
        visible   = false;
        direction = 0;
    }

    /**
     * With exactly one span (two bounds), that span's right edge is set to the image width. A null
     * image leaves imageHeight and the bounds unchanged.
     */
    public final void setImage(Image img) {
        image = img;
        if (image != null) {
            imageHeight = image.getHeight();
            if (frameBounds.length == 2) {
                frameBounds[1] = (short) image.getWidth();
            }
        }
    }

      /**
       * Captures the current frame's width as the reference that flipped frames measure from, so
       * later flipped frames of other widths keep the same right edge. Until this runs,
       * mirrorWidth is 0.
       */
      public final void resetMirrorWidth() {
          mirrorWidth = width;
      }

      /**
       * Any exception while seeking, loading or fetching the image is swallowed, so the returned
       * sprite may lack tables or its image. A negative imageIndex skips the image.
       */
      public static SpriteAnimation create(int definition, int imageIndex) {
          SpriteAnimation sprite = new SpriteAnimation();
          try {
              GameCanvas.spriteData.seekDefinition(definition);
              sprite.load(GameCanvas.spriteData);
              if (imageIndex >= 0) {
                  sprite.setImage(GameCanvas.spriteData.getSpriteImage(imageIndex));
              }
          } catch (Exception ignored) {
          }
          return sprite;
      }

      /**
       * A negative id hides the sprite. Types 0 and 4 use one span, while 1, 2, 5 and 6 stack an
       * upper and a lower span. Any other type keeps the previous width and height.
       */
      public final void setFrame(int id) {
        if (id < 0) {
            setVisible(false);
            frameId = 0;
            return;
        }
        if (!visible) {
            setVisible(true);
            if (frameId == id) {
                ++frameId;
            }
        }
        // Re-entering from hidden with the same id still recomputes: the ++frameId above forces
        // frameId to differ, so geometry and draw position refresh.
        if (frameId != id) {
            frameId = id;
            if (visible) {
                dirty = true;
            }
            currentFrame = frameData[id];
            int base = currentFrame[1];
            switch (currentFrame[0]) {
                case 0:
                case 4:
                    upperTop = spanTops[base];
                    width  = frameBounds[base + 1] - frameBounds[base];
                    // Example: imageHeight 32 and upperTop 8 give a 24 row frame.
                    height = imageHeight - upperTop;
                    break;
                case 6:
                case 5:
                case 2:
                case 1:
                    // Two-part frames: width is the wider part plus its horizontal offset, height
                    // stacks both parts minus their top offsets and the overlap in currentFrame[5].
                    int bounds1 = frameBounds[base + 1] - frameBounds[base] + currentFrame[3];
                    upperTop = spanTops[base];
                    lowerTop = spanTops[currentFrame[2]];
                    int base2   = currentFrame[2];
                    int bounds2 = frameBounds[base2 + 1] - frameBounds[base2] + currentFrame[4];
                    width  = bounds1 > bounds2 ? bounds1 : bounds2;
                    // Example: imageHeight 32, lowerTop 4, upperTop 8 and overlap 2 give 64 - 4 -
                    // 8 - 2 = 50 rows.
                    height = 2 * imageHeight - lowerTop - upperTop - currentFrame[5];
            }
            // Both draw positions depend on the new width and height, so they are recomputed after
            // the switch.
            updateDrawX();
            updateDrawY();
        }
    }

    /**
     * Without a durations table, the previous duration and elapsed count are kept.
     */
    private void resetFrameTimer() {
        if (frameDurations != null) {
            frameDuration = frameDurations[animIndex][frameIndex];
            elapsed = 0;
        }
    }

    /**
     * Example: mirrorWidth 40, width 24 and x offset 5 give originX + 11 when flipped and originX
     * + 5 otherwise.
     */
    private void updateDrawX() {
        // When flipped, the x offset is measured from the right of mirrorWidth, so a mirrored
        // frame stays anchored to the same reference width.
        drawX = originX + (
                direction == 2
                        ? mirrorWidth - width - frameOffsets[frameId][0]
                        : frameOffsets[frameId][0]
        );
    }

    /**
     * With flags[0] equal to 1, the origin marks the frame's bottom edge, so originY 100 and
     * height 24 give 76 plus the y offset.
     */
    private void updateDrawY() {
        drawY = originY
                - (flags != null && flags[0] == 1 ? height : 0)
                + frameOffsets[frameId][1];
    }

    /**
     * setFrame runs before setDirection, so drawX is first computed with the old direction and
     * recomputed only if the direction changes. For negative ids, -2 also hides the sprite, while
     * any other negative id stops playback and leaves the last frame showing.
     */
    public final void setAnimation(int id) {
        if (id >= 0) {
            currentSequence = animSequences[id];
            animId = id;
            animIndex  = currentSequence[0];
            frameIndex = 0;
            setFrame(animFrames[animIndex][0]);
            resetFrameTimer();
            if (currentSequence[1] == 0) {
                setDirection(0);
            } else {
                setDirection(2);
            }
        } else {
            if (id == -2) {
                setVisible(false);
            }
            animId = id;
        }
    }

    /**
     * dirty is raised only on an actual change.
     */
    private void setVisible(boolean v) {
        if (visible != v) {
            visible = v;
            dirty   = true;
        }
    }

    /**
     * Passes refuseCurrent as false, so a transition leading to the current animation restarts it
     * from frame 0.
     */
    public final boolean transitionTo(int transitionIndex) {
        return tryTransition(transitionIndex, false);
    }

    /**
     * With refuseCurrent set, a transition back to the current animation is refused.
     */
    private boolean tryTransition(int triggerIndex, boolean refuseCurrent) {
        // No current animation, a trigger past the end of this animation's row, or a negative
        // target all return false and leave playback as it is.
        if (animId >= 0 && transitions[animId].length > triggerIndex) {
            short target = transitions[animId][triggerIndex];
            if (target >= 0 && (!refuseCurrent || target != animId)) {
                setAnimation(target);
                return true;
            }
        }
        return false;
    }

    /**
     * Sets frameIndex one short of n, then lets advance step onto it. Adding a full frameDuration
     * reaches the threshold whenever elapsed is not negative, so frame n is selected and its timer
     * restarted. An n at or past the row's end runs the end-of-row transition instead.
     */
    public final void seekFrame(int n) {
        frameIndex = n - 1;
        advance(frameDuration);
    }

    /**
     * At most one frame is stepped per call, and leftover time is dropped. With duration 4,
     * elapsed 3 and timeStep 5, elapsed reaches 8, the frame moves on and elapsed restarts at 0.
     * The returned animId shows whether a transition happened.
     */
    public final int advance(int timeStep) {
        if (animId >= 0) {
            elapsed += timeStep;
            if (elapsed >= frameDuration) {
                elapsed = 0;
                ++frameIndex;
                if (frameIndex >= animFrames[animIndex].length) {
                    // Column 0 of a transitions row is the default successor. A queued trigger
                    // picks another column, falling back to column 0 when its target is negative.
                    // Both lookups read the finishing animation's row before setAnimation changes
                    // animId.
                    if (pendingTrigger != -1) {
                        int next = transitions[animId][pendingTrigger];
                        if (next >= 0) {
                            setAnimation(next);
                        } else {
                            setAnimation(transitions[animId][0]);
                        }
                        pendingTrigger = -1;
                    } else {
                        setAnimation(transitions[animId][0]);
                    }
                } else {
                    setFrame(animFrames[animIndex][frameIndex]);
                    resetFrameTimer();
                }
            }
        }
        return animId;
    }

    /**
     * The reads follow the stream's order. A failure prints the trace and leaves the failing table
     * and every later one unassigned.
     */
    private void load(DataReader src) {
        try {
            frameBounds    = src.readShorts(2);
            spanTops       = src.readShorts(1);
            frameData      = src.readShortTable(1);
            frameOffsets   = src.readShortTable(1);
            animFrames     = src.readShortTable(1);
            frameDurations = src.readShortTable(2);
            animSequences  = src.readShortTable(1);
            transitions    = src.readShortTable(1);
            flags          = src.readShorts(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the other sprite's table arrays by reference, plus its image, but none of its
     * playback state, so setAnimation must still run on this sprite.
     */
    public final void copyFrom(SpriteAnimation other) {
        frameBounds    = other.frameBounds;
        spanTops       = other.spanTops;
        frameData      = other.frameData;
        frameOffsets   = other.frameOffsets;
        animFrames     = other.animFrames;
        frameDurations = other.frameDurations;
        animSequences  = other.animSequences;
        transitions    = other.transitions;
        flags          = other.flags;
        setImage(other.image);
    }

    /**
     * dirty is set only while visible; a hidden sprite keeps its current flag.
     */
    public final void setOrigin(int x, int y) {
        originX = x;
        originY = y;
        updateDrawX();
        updateDrawY();
        if (visible) {
            dirty = true;
        }
    }

    /**
     * The anchor offsets are taken against the width and height of whichever frame is set at the
     * time of the call. Actor passes HCENTER | VCENTER.
     */
    public final void placeAt(int x, int y, int anchor) {
        setOrigin(
                x - GameCanvas.anchorOffsetX(width,  anchor),
                y - GameCanvas.anchorOffsetY(height, anchor)
        );
    }

    public final void translate(int dx, int dy) {
        setOrigin(originX + dx, originY + dy);
    }

    public final void setDirection(int dir) {
        if (direction != dir) {
            direction = dir;
            updateDrawX();
            if (visible) {
                dirty = true;
            }
        }
    }

    /**
     * TRANS_NONE takes the plain drawImage path, while other transforms draw the whole image
     * through drawRegion at the same anchor.
     */
    public static void drawRotated(Image img, Graphics g, int x, int y, int anchor, int transform) {
        if (transform == Sprite.TRANS_NONE) {
            g.drawImage(img, x, y, anchor);
        } else {
            g.drawRegion(
                    img,
                    0, 0, img.getWidth(), img.getHeight(),
                    transform,
                    x, y, anchor
            );
        }
    }

    public final void draw(Graphics g) {
        drawClipped(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, 0);
    }

    /**
     * Positions are drawX and drawY shifted by the clip's corner minus the origin offset. Each
     * part is limited with clipRect, which only narrows the clip, so setClip restores the caller's
     * rectangle between parts. Hidden sprites draw nothing and keep their dirty flag.
     */
    public final void drawClipped(Graphics g, int clipX, int clipY, int clipW, int clipH,
                                   int originOffsetX, int originOffsetY) {
        if (visible) {
            int drawAtX = clipX - originOffsetX + drawX;
            int drawAtY = clipY - originOffsetY + drawY;
            int tileH = imageHeight;
            int base  = currentFrame[1];
            int tileW = frameBounds[base + 1] - frameBounds[base];
            g.setClip(clipX, clipY, clipW, clipH);
            lastDrawX   = drawX;
            lastWidth   = width;
            lastHeight  = height;
            short frameType = currentFrame[0];
            int dir   = direction;
            int offset;
            switch (frameType) {
                case 0:
                case 4:
                    g.clipRect(drawAtX, drawAtY, tileW, lastHeight);
                    // Type 4 is drawn with the opposite of the sprite's direction.
                    if (frameType == 4) {
                        dir = direction == 2 ? 0 : 2;
                    }
                    if (dir == 2) {
                        g.drawRegion(image, frameBounds[base], upperTop,
                                tileW, tileH - upperTop, Sprite.TRANS_MIRROR,
                                drawAtX, drawAtY, Graphics.TOP | Graphics.LEFT);
                    } else {
                        // Unmirrored, the whole strip is drawn shifted so the span's left edge and
                        // first kept row land at drawAtX, drawAtY, and the clip shows only the
                        // span. For example, a span starting at image x 40 drawn at 100 places the
                        // image at 60.
                        g.drawImage(image, drawAtX - frameBounds[base], drawAtY - upperTop,
                                    Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                case 6:
                case 5:
                case 2:
                case 1:
                    // Types 5 and 6 draw the lower part first and then the upper part, while types
                    // 1 and 2 draw the upper part first and then the lower part.
                    short base2   = currentFrame[2];
                    int   tileW2  = frameBounds[base2 + 1] - frameBounds[base2];
                    if (frameType == 5 || frameType == 6) {
                        if (frameType == 6 && currentFrame[7] == 1) {
                            dir = direction == 2 ? 0 : 2;
                        }
                        // A flipped part measures its x offset from the frame's right edge instead
                        // of the left.
                        int clipLeft2 = direction == 2
                                ? drawAtX + width - tileW2 - currentFrame[4]
                                : drawAtX + currentFrame[4];
                        // The lower part's rows end exactly at drawAtY + height, the bottom of the
                        // frame.
                        g.clipRect(clipLeft2, drawAtY + height - tileH + lowerTop,
                                   tileW2, tileH - lowerTop);
                        if (dir == 2) {
                            g.drawRegion(image, frameBounds[base2], 0, tileW2, tileH - lowerTop,
                                         Sprite.TRANS_MIRROR,
                                         clipLeft2, drawAtY + height - tileH + lowerTop,
                                         Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(image, clipLeft2 - frameBounds[base2],
                                        drawAtY + height - tileH + lowerTop,
                                        Graphics.TOP | Graphics.LEFT);
                        }
                        g.setClip(clipX, clipY, clipW, clipH);
                        base  = currentFrame[1];
                        tileW = frameBounds[base + 1] - frameBounds[base];
                        dir   = direction;
                    }
                    // Types 2 and 6 can flip the upper part on its own through currentFrame[6].
                    if (frameType == 2 || frameType == 6) {
                        if (currentFrame[6] == 1) {
                            dir = direction == 2 ? 0 : 2;
                        }
                    }
                    offset = direction == 2
                             ? drawAtX + width  - tileW  - currentFrame[3]
                             : drawAtX + currentFrame[3];
                    g.clipRect(offset, drawAtY, tileW, tileH - upperTop);
                    if (dir == 2) {
                        g.drawRegion(image, frameBounds[base], upperTop,
                                     tileW, tileH - upperTop, Sprite.TRANS_MIRROR, offset, drawAtY,
                                     Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawImage(image, offset - frameBounds[base], drawAtY - upperTop,
                                    Graphics.TOP | Graphics.LEFT);
                    }
                    if (frameType != 6) {
                        if (frameType != 5) {
                            base2   = currentFrame[2];
                            tileW2  = frameBounds[base2 + 1] - frameBounds[base2];
                            g.setClip(clipX, clipY, clipW, clipH);
                            dir = direction;
                            if (frameType == 2 || frameType == 6) {
                                // Only type 2 reaches this test, so currentFrame[7] flips its
                                // lower part.
                                if (currentFrame[7] == 1) {
                                    dir = direction == 2 ? 0 : 2;
                                }
                            }
                            offset = direction == 2
                                     ? drawAtX + width  - tileW2 - currentFrame[4]
                                     : drawAtX + currentFrame[4];
                            g.clipRect(offset,
                                       drawAtY + height - tileH + lowerTop,
                                       tileW2, tileH - lowerTop);
                            if (dir == 2) {
                                g.drawRegion(image, frameBounds[base2], 0, tileW2,
                                             tileH - lowerTop, Sprite.TRANS_MIRROR,
                                             offset, drawAtY + height - tileH + lowerTop,
                                             Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(image, offset - frameBounds[base2],
                                            drawAtY + height - tileH + lowerTop,
                                            Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
            }
            // Clearing dirty here ends the redraw request raised by setFrame, setOrigin,
            // setDirection or setVisible.
            dirty = false;
        }
    }
}
