/*
 * Shows a tutorial for the card game as 15 pages over a table background, one page per value of
 * step from 0 to 14. For each page, draw() builds a fixed layout of card backs, face cards, icons
 * or menu buttons, plus one to three help strings. The constructor wraps the 21 Indonesian help
 * strings once and stores them in wrappedTexts. enter() starts a fade-in at level 0, and update()
 * sends frames to handleTouch() until that transition finishes; after that each counted tap turns
 * the page. A tap past page 14, or the back key, sets level 2 and fades out, and the end of that
 * fade switches to screen 1.
 */
package com.velvivia.remi.id.screens;

import com.velvivia.remi.id.input.Hitbox;
import com.velvivia.remi.id.sprite.Placement;
import com.velvivia.remi.id.render.SpriteBatch;
import com.velvivia.remi.id.render.SpriteDrawer;
import com.velvivia.remi.id.render.TextureQuad;
import com.velvivia.remi.id.render.Tween;
import com.velvivia.remi.id.state.GameContext;

import javax.microedition.khronos.opengles.GL10;

/**
 * Uses state inherited from BaseScreen: textures, text, rect, scenes, game, level, background,
 * batch and the screen size. rect is a single box that the constructor and every page in draw()
 * overwrite before they wrap or queue text.
 */
public class TutorialScreen extends BaseScreen {
    /**
     * One back image, loaded from gfx/game/back_1.png, drawn for every face-down card in the table
     * layouts.
     */
    private final TextureQuad cardBack;
    private final TextureQuad joinPublicButton;
    private final TextureQuad createPrivateButton;
    private final TextureQuad joinPrivateButton;
    private final TextureQuad editNameButton;
    /**
     * Holds 52 images. Index i is loaded from gfx/game/(i+1).png, so cardImages[0] is 1.png and
     * cardImages[51] is 52.png.
     */
    private final TextureQuad[] cardImages;
    private final TextureQuad waitIcon;
    private final TextureQuad yourTurnIcon;
    /**
     * Help strings in display order, each drawn by exactly one page. Page 0 shows three entries,
     * pages 5, 9, 12 and 13 show two each, and the other ten pages show one, so 3 + 8 + 10 = 21
     * entries cover the whole array.
     */
    private static final String[] helpTexts =
            {
                    "Tujuan permainan ini adalah menggunakan semua kartu yang ada di tangan Anda untuk" +
                            " membuat set kartu seri 3 atau 4 yang sejenis, atau membuat kartu tris dengan setelan yang sama.",

                    "Pada awal permainan, setiap pemain dibagikan 7 kartu, kecuali satu pemain yang diberkan 8 kartu.",

                    "(Sentuh untuk melanjutkan)",

                    "Pemain dengan 8 kartu berjalan lebih dulu.",

                    "Pemain ini harus memilih kartu untuk dibuang dari tangan mereka, dengan mengetuk kartu. Kartu ini akan ditempatkan menghadap ke atas di tumpukan buangan.",

                    "Pemain selanjutnya dapat mengambil kartu yang dibuang pemain sebelumnya, atau mengambil kartu yang tidak dikenal dari tumpukan kartu.",

                    "Pemain ini kemudian harus memilih kartu mana yang ingin mereka buang. Setelah mereka melakukan ini, giliran akan diteruskan ke pemain berikutnya.",

                    "Permainan akan terus berjalan seperti ini sampai seseorang menang.",

                    "Pemain pertama yang membuat set 3 atau 4 sejenis atau tris dengan setelan yang sama adalah pemenangnya.",

                    "Perhatikan bahwa ketika membuat kartu seri, kartu As bisa menjadi tinggi atau rendah.",

                    "Teks di antara tumpukan pengambilan dan buang menunjukkan kapan giliran Anda.",

                    "Ketika teks mengatakan Giliran Kamu, giliran Anda untuk bermain, jika tidak, Anda harus menunggu. Kartu Anda selalu di bagian bawah layar.",

                    "Anda dapat memainkan game melawan CPU, atau melawan pemain lain secara online.",

                    "Saat bermain online, Anda dapat memainkan Public Room, atau membuat game pribadi untuk teman-teman Anda.",

                    "Untuk memainkan Public Room, ketuk Main Online, lalu ketuk Gabung Public Room.",

                    "Untuk memainkan permainan pribadi, Anda dapat bergabung dengan permainan teman, atau mengatur permainan agar mereka bergabung.",

                    "Untuk membuat game pribadi, ketuk Main Online, lalu ketuk Buat Private Room. Anda harus memasukkan nama untuk room Anda.",

                    "Teman Anda harus mengetahui nama room ini untuk bergabung dengan di room Anda.",

                    "Untuk bergabung dengan di Private Room, ketuk Play Online, lalu ketuk Gabung Private Room, lalu masukkan nama room yang ingin Anda ikuti.",

                    "Perhatikan bahwa Private Room membutuhkan 4 pemain untuk bergabung sebelum pertandingan dimulai.",

                    "Untuk mengubah nama Anda dalam mode online, ketuk pada Pengaturan, lalu ketuk kotak warna hitam di bagian atas layar."
            };
    /**
     * Same length as helpTexts, and entry i holds element 0 of the wrapText result for
     * helpTexts[i]. draw() reads only this array and never the raw strings or wrapText.
     */
    private final String[] wrappedTexts;

    /**
     * Current page. enter() resets it to 0, update() adds one per counted tap and clamps it at 14,
     * and draw() switches on it, with 14 handled by the default case.
     */
    private int step;

    /**
     * Loads every texture and pre-wraps every help string here, so draw() does no loading or
     * wrapping while frames run.
     */
    public TutorialScreen(GameContext game, SpriteBatch batch, float screenWidth, float screenHeight) {
        super(game, batch, screenWidth, screenHeight, true);
        background = textures.getRegion("gfx/game/table.png", true);
        waitIcon = textures.getRegion("gfx/game/wait.png", true);
        yourTurnIcon = textures.getRegion("gfx/game/your_turn.png", true);
        joinPublicButton = textures.getRegion("gfx/title_screen/join_public_game_button.png", true);
        createPrivateButton = textures.getRegion("gfx/title_screen/create_private_game_button.png", true);
        joinPrivateButton = textures.getRegion("gfx/title_screen/join_private_game_button.png", true);
        editNameButton = textures.getRegion("gfx/title_screen/edit_name_button.png", true);
        // The size of 52 matches the loop below, which loads 1.png through 52.png.
        cardImages = new TextureQuad[52];
        for (int i = 0; i < cardImages.length; i++) {
            cardImages[i] = textures.getRegion("gfx/game/" + (i + 1) + ".png", true);
        }
        cardBack = textures.getRegion("gfx/game/back_1.png", true);

        wrappedTexts = new String[helpTexts.length];
        // These are the same left, top, right and bottom values that draw() sets for each page's
        // top text box. Every string is wrapped against this one box, including those that draw()
        // later queues at top 240 or lower.
        rect.left = 77;
        rect.top = 25;
        rect.right = 646;
        rect.bottom = 107;
        for (int i = 0; i < helpTexts.length; i++) {
            // Only element 0 of the returned array is kept for each string.
            wrappedTexts[i] = text.wrapText(0, helpTexts[i], 20, rect)[0];
        }
    }

    // Advances the running transition and moves on once it has finished.
    private void handleTouch() {
        // update() calls this on every frame while the transition is unfinished, so the tween
        // advances once per frame, not once per touch.
        Tween tween = scenes.getTransition();
        tween.advance();
        if (tween.isFinished()) {
            // Level 0 is the entry transition: finishing it only unlocks touch handling. Level 2
            // is set by update() before leaving, and finishing that transition shows the title.
            if (level == 0) {
                // Once level is 1, a finished tween matches neither branch, so nothing happens
                // here until update() sets level 2 and starts the fade-out.
                level++;
            } else if (level == 2) {
                scenes.setScreen(1);
            }
        }
    }

    @Override
    public void enter() {
        // Starts the entry fade. Level 0 marks the finishing transition as the entry one, and step
        // 0 makes each visit start again on the first page.
        scenes.fadeIn();
        level = 0;
        step = 0;
    }

    @Override
    public void draw(GL10 gl) {
        // Clears colour and depth every frame, because each page repaints the whole table rather
        // than drawing over the previous frame.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        // Resets the model-view matrix and then scales it by the screen size. The z factor of 0
        // flattens depth.
        gl.glScalef(screenWidth, screenHeight, 0.0f);

        // Enables client state and zeroes the offset before any batch.draw call in this frame.
        batch.enableClientState();
        batch.setOffset(0, 0);
        // The background is queued first, so it lies under every page.
        batch.draw(background, 0, 0);

        // Each case redraws its whole page, and nothing carries over between steps except the
        // shared rect. For that reason every case sets all four rect fields before it queues text.
        switch (step) {
            case 0:
                // A sprite covering 800 by 480 with the values 0, 0, 0 and 0.3. Within a case,
                // anything drawn before it is queued beneath it and anything drawn after it is
                // queued on top, and the pages differ in which cards they place on each side.
                SpriteDrawer.drawSprite(0, 0, 800, 480, 0.0f, 0.0f, 0.0f, 0.3f, batch);
                rect.left = 77;
                rect.top = 25;
                rect.right = 646;
                rect.bottom = 107;
                text.queueText(0, 1, wrappedTexts[0], 20, rect, 1, 1, 0, null);
                // Seven face cards 70 apart at y 135, running from x 155 to 155 + 6 * 70 = 575.
                batch.draw(cardImages[5], 155, 135);
                batch.draw(cardImages[18], 225, 135);
                batch.draw(cardImages[31], 295, 135);
                batch.draw(cardImages[48], 365, 135);
                batch.draw(cardImages[49], 435, 135);
                batch.draw(cardImages[50], 505, 135);
                batch.draw(cardImages[51], 575, 135);
                rect.left = 77;
                // The second text box starts at top 240 and keeps the same left, right and bottom
                // values.
                rect.top = 240;
                rect.right = 646;
                rect.bottom = 107;
                text.queueText(0, 1, wrappedTexts[1], 20, rect, 1, 1, 0, null);
                // Moving top down by 107 queues the third string below the second in a box of the
                // same width.
                rect.top += 107;
                text.queueText(0, 1, wrappedTexts[2], 20, rect, 1, 1, 0, null);
                break;

            case 1:
                // Pages 1 to 5, 7 and 8 repeat this face-down layout, and page 4 changes the left
                // column. The layout has a left column at x 33 and a right column at x 698, each
                // with seven backs 41 apart from y 69 to 315. It also has a top row of seven backs
                // 80 apart, from x 125 to 605 at y 30, and one back at 291,192.
                batch.draw(cardBack, 291, 192);
                batch.draw(cardBack, 33, 69);
                batch.draw(cardBack, 33, 110);
                batch.draw(cardBack, 33, 151);
                batch.draw(cardBack, 33, 192);
                batch.draw(cardBack, 33, 233);
                batch.draw(cardBack, 33, 274);
                batch.draw(cardBack, 33, 315);
                batch.draw(cardBack, 698, 69);
                batch.draw(cardBack, 698, 110);
                batch.draw(cardBack, 698, 151);
                batch.draw(cardBack, 698, 192);
                batch.draw(cardBack, 698, 233);
                batch.draw(cardBack, 698, 274);
                batch.draw(cardBack, 698, 315);
                batch.draw(cardBack, 125, 30);
                batch.draw(cardBack, 205, 30);
                batch.draw(cardBack, 285, 30);
                batch.draw(cardBack, 365, 30);
                batch.draw(cardBack, 445, 30);
                batch.draw(cardBack, 525, 30);
                batch.draw(cardBack, 605, 30);
                SpriteDrawer.drawSprite(0, 0, 800, 480, 0.0f, 0.0f, 0.0f, 0.3f, batch);
                rect.left = 77;
                rect.top = 25;
                rect.right = 646;
                rect.bottom = 107;
                text.queueText(0, 1, wrappedTexts[3], 20, rect, 1, 1, 0, null);
                // Eight cards in the bottom row are spaced 69 apart, so they span x 125 to 125 + 7
                // * 69 = 608. The seven-card hands on later pages use a spacing of 80 instead and
                // end at 605.
                batch.draw(cardImages[13], 125, 354);
                batch.draw(cardImages[15], 194, 354);
                batch.draw(cardImages[4], 263, 354);
                batch.draw(cardImages[30], 332, 354);
                batch.draw(cardImages[7], 401, 354);
                batch.draw(cardImages[20], 470, 354);
                batch.draw(cardImages[8], 539, 354);
                batch.draw(cardImages[35], 608, 354);
                break;

            case 2:
                batch.draw(cardBack, 33, 69);
                batch.draw(cardBack, 33, 110);
                batch.draw(cardBack, 33, 151);
                batch.draw(cardBack, 33, 192);
                batch.draw(cardBack, 33, 233);
                batch.draw(cardBack, 33, 274);
                batch.draw(cardBack, 33, 315);
                batch.draw(cardBack, 698, 69);
                batch.draw(cardBack, 698, 110);
                batch.draw(cardBack, 698, 151);
                batch.draw(cardBack, 698, 192);
                batch.draw(cardBack, 698, 233);
                batch.draw(cardBack, 698, 274);
                batch.draw(cardBack, 698, 315);
                batch.draw(cardBack, 125, 30);
                batch.draw(cardBack, 205, 30);
                batch.draw(cardBack, 285, 30);
                batch.draw(cardBack, 365, 30);
                batch.draw(cardBack, 445, 30);
                batch.draw(cardBack, 525, 30);
                batch.draw(cardBack, 605, 30);
                batch.draw(cardBack, 291, 192);
                SpriteDrawer.drawSprite(0, 0, 800, 480, 0.0f, 0.0f, 0.0f, 0.3f, batch);
                rect.left = 77;
                rect.top = 25;
                rect.right = 646;
                rect.bottom = 107;
                text.queueText(0, 1, wrappedTexts[4], 20, rect, 1, 1, 0, null);
                // This is the same hand without cardImages[8], which is now drawn face up at
                // 440,192. The remaining seven close up to the 80 spacing.
                batch.draw(cardImages[13], 125, 354);
                batch.draw(cardImages[15], 205, 354);
                batch.draw(cardImages[4], 285, 354);
                batch.draw(cardImages[30], 365, 354);
                batch.draw(cardImages[7], 445, 354);
                batch.draw(cardImages[20], 525, 354);
                batch.draw(cardImages[35], 605, 354);
                batch.draw(cardImages[8], 440, 192);
                break;

            case 3:
                batch.draw(cardBack, 698, 69);
                batch.draw(cardBack, 698, 110);
                batch.draw(cardBack, 698, 151);
                batch.draw(cardBack, 698, 192);
                batch.draw(cardBack, 698, 233);
                batch.draw(cardBack, 698, 274);
                batch.draw(cardBack, 698, 315);
                batch.draw(cardBack, 125, 30);
                batch.draw(cardBack, 205, 30);
                batch.draw(cardBack, 285, 30);
                batch.draw(cardBack, 365, 30);
                batch.draw(cardBack, 445, 30);
                batch.draw(cardBack, 525, 30);
                batch.draw(cardBack, 605, 30);
                batch.draw(cardImages[13], 125, 354);
                batch.draw(cardImages[15], 205, 354);
                batch.draw(cardImages[4], 285, 354);
                batch.draw(cardImages[30], 365, 354);
                batch.draw(cardImages[7], 445, 354);
                batch.draw(cardImages[20], 525, 354);
                batch.draw(cardImages[35], 605, 354);
                SpriteDrawer.drawSprite(0, 0, 800, 480, 0.0f, 0.0f, 0.0f, 0.3f, batch);
                rect.left = 77;
                rect.top = 25;
                rect.right = 646;
                rect.bottom = 107;
                text.queueText(0, 1, wrappedTexts[5], 20, rect, 1, 1, 0, null);
                // Unlike page 2, these draws come after the overlay sprite, so the face card at
                // 440,192, the back at 291,192 and the left column are queued above it.
                batch.draw(cardImages[8], 440, 192);
                batch.draw(cardBack, 291, 192);
                batch.draw(cardBack, 33, 69);
                batch.draw(cardBack, 33, 110);
                batch.draw(cardBack, 33, 151);
                batch.draw(cardBack, 33, 192);
                batch.draw(cardBack, 33, 233);
                batch.draw(cardBack, 33, 274);
                batch.draw(cardBack, 33, 315);
                break;

            case 4:
                batch.draw(cardBack, 698, 69);
                batch.draw(cardBack, 698, 110);
                batch.draw(cardBack, 698, 151);
                batch.draw(cardBack, 698, 192);
                batch.draw(cardBack, 698, 233);
                batch.draw(cardBack, 698, 274);
                batch.draw(cardBack, 698, 315);
                batch.draw(cardBack, 125, 30);
                batch.draw(cardBack, 205, 30);
                batch.draw(cardBack, 285, 30);
                batch.draw(cardBack, 365, 30);
                batch.draw(cardBack, 445, 30);
                batch.draw(cardBack, 525, 30);
                batch.draw(cardBack, 605, 30);
                batch.draw(cardImages[13], 125, 354);
                batch.draw(cardImages[15], 205, 354);
                batch.draw(cardImages[4], 285, 354);
                batch.draw(cardImages[30], 365, 354);
                batch.draw(cardImages[7], 445, 354);
                batch.draw(cardImages[20], 525, 354);
                batch.draw(cardImages[35], 605, 354);
                SpriteDrawer.drawSprite(0, 0, 800, 480, 0.0f, 0.0f, 0.0f, 0.3f, batch);
                rect.left = 77;
                rect.top = 25;
                rect.right = 646;
                rect.bottom = 107;
                text.queueText(0, 1, wrappedTexts[6], 20, rect, 1, 1, 0, null);
                // The back at 291,192 and the left column come after the overlay. The left column
                // holds eight backs stepped 36 apart, from y 69 to 69 + 7 * 36 = 321, one more
                // than the seven stepped 41 apart on the other pages.
                batch.draw(cardBack, 291, 192);
                batch.draw(cardBack, 33, 69);
                batch.draw(cardBack, 33, 105);
                batch.draw(cardBack, 33, 141);
                batch.draw(cardBack, 33, 177);
                batch.draw(cardBack, 33, 213);
                batch.draw(cardBack, 33, 249);
                batch.draw(cardBack, 33, 285);
                batch.draw(cardBack, 33, 321);
                break;

            case 5:
                batch.draw(cardBack, 698, 69);
                batch.draw(cardBack, 698, 110);
                batch.draw(cardBack, 698, 151);
                batch.draw(cardBack, 698, 192);
                batch.draw(cardBack, 698, 233);
                batch.draw(cardBack, 698, 274);
                batch.draw(cardBack, 698, 315);
                batch.draw(cardBack, 125, 30);
                batch.draw(cardBack, 205, 30);
                batch.draw(cardBack, 285, 30);
                batch.draw(cardBack, 365, 30);
                batch.draw(cardBack, 445, 30);
                batch.draw(cardBack, 525, 30);
                batch.draw(cardBack, 605, 30);
                batch.draw(cardImages[13], 125, 354);
                batch.draw(cardImages[15], 205, 354);
                batch.draw(cardImages[4], 285, 354);
                batch.draw(cardImages[30], 365, 354);
                batch.draw(cardImages[7], 445, 354);
                batch.draw(cardImages[20], 525, 354);
                batch.draw(cardImages[35], 605, 354);
                // The face card at 440,192 changes from cardImages[8] to cardImages[31], and the
                // left column returns to seven backs. The whole table is queued before the
                // overlay, and only the two strings come after it.
                batch.draw(cardImages[31], 440, 192);
                batch.draw(cardBack, 291, 192);
                batch.draw(cardBack, 33, 69);
                batch.draw(cardBack, 33, 110);
                batch.draw(cardBack, 33, 151);
                batch.draw(cardBack, 33, 192);
                batch.draw(cardBack, 33, 233);
                batch.draw(cardBack, 33, 274);
                batch.draw(cardBack, 33, 315);
                SpriteDrawer.drawSprite(0, 0, 800, 480, 0.0f, 0.0f, 0.0f, 0.3f, batch);
                rect.left = 77;
                rect.top = 25;
                rect.right = 646;
                rect.bottom = 107;
                text.queueText(0, 1, wrappedTexts[7], 20, rect, 1, 1, 0, null);
                rect.top += 107;
                text.queueText(0, 1, wrappedTexts[8], 20, rect, 1, 1, 0, null);
                break;

            case 6:
                SpriteDrawer.drawSprite(0, 0, 800, 480, 0.0f, 0.0f, 0.0f, 0.3f, batch);
                rect.left = 77;
                rect.top = 25;
                rect.right = 646;
                rect.bottom = 107;
                text.queueText(0, 1, wrappedTexts[9], 20, rect, 1, 1, 0, null);
                // Uses the same seven slots as page 0, here filled with indices 8 through 12 and
                // then 0 and 1.
                batch.draw(cardImages[8], 155, 135);
                batch.draw(cardImages[9], 225, 135);
                batch.draw(cardImages[10], 295, 135);
                batch.draw(cardImages[11], 365, 135);
                batch.draw(cardImages[12], 435, 135);
                batch.draw(cardImages[0], 505, 135);
                batch.draw(cardImages[1], 575, 135);
                break;

            case 7:
                batch.draw(cardBack, 698, 69);
                batch.draw(cardBack, 698, 110);
                batch.draw(cardBack, 698, 151);
                batch.draw(cardBack, 698, 192);
                batch.draw(cardBack, 698, 233);
                batch.draw(cardBack, 698, 274);
                batch.draw(cardBack, 698, 315);
                batch.draw(cardBack, 125, 30);
                batch.draw(cardBack, 205, 30);
                batch.draw(cardBack, 285, 30);
                batch.draw(cardBack, 365, 30);
                batch.draw(cardBack, 445, 30);
                batch.draw(cardBack, 525, 30);
                batch.draw(cardBack, 605, 30);
                batch.draw(cardImages[13], 125, 354);
                batch.draw(cardImages[15], 205, 354);
                batch.draw(cardImages[4], 285, 354);
                batch.draw(cardImages[30], 365, 354);
                batch.draw(cardImages[7], 445, 354);
                batch.draw(cardImages[20], 525, 354);
                batch.draw(cardImages[35], 605, 354);
                batch.draw(cardImages[31], 440, 192);
                batch.draw(cardBack, 291, 192);
                batch.draw(cardBack, 33, 69);
                batch.draw(cardBack, 33, 110);
                batch.draw(cardBack, 33, 151);
                batch.draw(cardBack, 33, 192);
                batch.draw(cardBack, 33, 233);
                batch.draw(cardBack, 33, 274);
                batch.draw(cardBack, 33, 315);
                SpriteDrawer.drawSprite(0, 0, 800, 480, 0.0f, 0.0f, 0.0f, 0.3f, batch);
                rect.left = 77;
                rect.top = 25;
                rect.right = 646;
                rect.bottom = 107;
                text.queueText(0, 1, wrappedTexts[10], 20, rect, 1, 1, 0, null);
                // Only this icon is queued after the overlay, at x 360, between the back at 291
                // and the face card at 440 on the same row.
                batch.draw(waitIcon, 360, 192);
                break;

            case 8:
                batch.draw(cardBack, 698, 69);
                batch.draw(cardBack, 698, 110);
                batch.draw(cardBack, 698, 151);
                batch.draw(cardBack, 698, 192);
                batch.draw(cardBack, 698, 233);
                batch.draw(cardBack, 698, 274);
                batch.draw(cardBack, 698, 315);
                batch.draw(cardBack, 125, 30);
                batch.draw(cardBack, 205, 30);
                batch.draw(cardBack, 285, 30);
                batch.draw(cardBack, 365, 30);
                batch.draw(cardBack, 445, 30);
                batch.draw(cardBack, 525, 30);
                batch.draw(cardBack, 605, 30);
                batch.draw(cardImages[31], 440, 192);
                batch.draw(cardBack, 291, 192);
                batch.draw(cardBack, 33, 69);
                batch.draw(cardBack, 33, 110);
                batch.draw(cardBack, 33, 151);
                batch.draw(cardBack, 33, 192);
                batch.draw(cardBack, 33, 233);
                batch.draw(cardBack, 33, 274);
                batch.draw(cardBack, 33, 315);
                SpriteDrawer.drawSprite(0, 0, 800, 480, 0.0f, 0.0f, 0.0f, 0.3f, batch);
                rect.left = 77;
                rect.top = 25;
                rect.right = 646;
                rect.bottom = 107;
                text.queueText(0, 1, wrappedTexts[11], 20, rect, 1, 1, 0, null);
                // Puts yourTurnIcon at the spot where page 7 drew waitIcon, and also queues the
                // bottom hand after the overlay.
                batch.draw(yourTurnIcon, 360, 192);
                batch.draw(cardImages[13], 125, 354);
                batch.draw(cardImages[15], 205, 354);
                batch.draw(cardImages[4], 285, 354);
                batch.draw(cardImages[30], 365, 354);
                batch.draw(cardImages[7], 445, 354);
                batch.draw(cardImages[20], 525, 354);
                batch.draw(cardImages[35], 605, 354);
                break;

            case 9:
                SpriteDrawer.drawSprite(0, 0, 800, 480, 0.0f, 0.0f, 0.0f, 0.3f, batch);
                rect.left = 77;
                rect.top = 25;
                rect.right = 646;
                rect.bottom = 107;
                text.queueText(0, 1, wrappedTexts[12], 20, rect, 1, 1, 0, null);
                // Moves top down by 107 again, so the second string is queued below the first.
                rect.top += 107;
                text.queueText(0, 1, wrappedTexts[13], 20, rect, 1, 1, 0, null);
                break;

            case 10:
                SpriteDrawer.drawSprite(0, 0, 800, 480, 0.0f, 0.0f, 0.0f, 0.3f, batch);
                rect.left = 77;
                rect.top = 25;
                rect.right = 646;
                rect.bottom = 107;
                text.queueText(0, 1, wrappedTexts[14], 20, rect, 1, 1, 0, null);
                // A menu button image at 295,149, below the text box. Pages 12 and 13 place their
                // buttons at the same point.
                batch.draw(joinPublicButton, 295, 149);
                break;

            case 11:
                SpriteDrawer.drawSprite(0, 0, 800, 480, 0.0f, 0.0f, 0.0f, 0.3f, batch);
                rect.left = 77;
                rect.top = 25;
                rect.right = 646;
                rect.bottom = 107;
                text.queueText(0, 1, wrappedTexts[15], 20, rect, 1, 1, 0, null);
                break;

            case 12:
                SpriteDrawer.drawSprite(0, 0, 800, 480, 0.0f, 0.0f, 0.0f, 0.3f, batch);
                rect.left = 77;
                rect.top = 25;
                rect.right = 646;
                rect.bottom = 107;
                text.queueText(0, 1, wrappedTexts[16], 20, rect, 1, 1, 0, null);
                batch.draw(createPrivateButton, 295, 149);
                // A second box at top 240 holds the follow-up string below the button.
                rect.left = 77;
                rect.top = 240;
                rect.right = 646;
                rect.bottom = 107;
                text.queueText(0, 1, wrappedTexts[17], 20, rect, 1, 1, 0, null);
                break;

            case 13:
                SpriteDrawer.drawSprite(0, 0, 800, 480, 0.0f, 0.0f, 0.0f, 0.3f, batch);
                rect.left = 77;
                rect.top = 25;
                rect.right = 646;
                rect.bottom = 107;
                text.queueText(0, 1, wrappedTexts[18], 20, rect, 1, 1, 0, null);
                batch.draw(joinPrivateButton, 295, 149);
                rect.left = 77;
                rect.top = 240;
                rect.right = 646;
                rect.bottom = 107;
                text.queueText(0, 1, wrappedTexts[19], 20, rect, 1, 1, 0, null);
                break;

            // Covers step 14, the last page, and any larger value, which update() does not produce
            // because it clamps step at 14.
            default:
                SpriteDrawer.drawSprite(0, 0, 800, 480, 0.0f, 0.0f, 0.0f, 0.3f, batch);
                rect.left = 77;
                rect.top = 25;
                rect.right = 646;
                rect.bottom = 107;
                text.queueText(0, 1, wrappedTexts[20], 20, rect, 1, 1, 0, null);
                batch.draw(editNameButton, 125, 149);
                // The name box shares the button's origin of 125,149 and has its own right and
                // bottom values and text size 30. It overwrites rect, which is one reason every
                // case resets rect first.
                rect.left = 125;
                rect.top = 149;
                rect.right = 549;
                rect.bottom = 68;
                text.queueText(0, 1, "Dani Kartika", 30, rect, 1, 1, 0, null);
                break;
        }

    }

    @Override
    public void update() {
        // Polls one hitbox per frame. Its left, top and selected fields feed the Placement that is
        // checked below.
        Hitbox hb = game.getInput().poll();

        // Touch position and selection flag from the input hitbox. Only disabled and x are checked
        // below.
        Placement placement = new Placement(hb.left, hb.top, hb.selected);

        // While a transition is running, frames go to handleTouch(), and neither taps nor the back
        // key are read.
        boolean finished = scenes.getTransition().isFinished();
        if (!finished) {
            handleTouch();
        } else {
            // The back key is consumed only after the transition has finished. When it is set, the
            // tap check is skipped and control goes straight to the exit fade.
            boolean backPressed = scenes.consumeBackPressed();
            if (!backPressed) {
                // A touch is only counted when this guard passes. Input that sets disabled or has x
                // at -500 leaves the page unchanged.
                if (placement.disabled || placement.x == -500) {
                    return;
                }
                // After the last tutorial page the screen is left
                step++;
                // For example, a tap on page 13 makes step 14 and returns, which shows the default
                // page. A tap on page 14 makes step 15, which is clamped back to 14 so draw()
                // keeps the last page during the fade, and control falls through to the exit.
                if (step > 14) {
                    step = 14;
                } else {
                    // Returning leaves level unchanged, so the new page appears with no
                    // transition.
                    return;
                }
            }
            // Level 2 marks the exit transition. Once scenes.fadeOut() has started it and it
            // finishes, handleTouch() shows the title. After the back key, this is reached
            // without counting a page.
            level = 2;
            // Starts the fade-out. From the next frame, isFinished() is false until the fade ends,
            // so update() routes frames to handleTouch() and reads no further taps.
            scenes.fadeOut();
        }
    }
}
