/*
 * Lazily loads images and caches them in static fields. Each getter reads its PNG through
 * ImageLoader on the first call and returns the cached Image afterwards, so all callers share the
 * same objects. The matching .sprite resource paths are kept as fixed strings with plain getters.
 * releaseImages nulls most of the cached references, so the next call to a getter loads its image
 * again.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Resources
{
    /**
     * Each image field stays null until its getter first runs.
     */
    private static Image bloodImage;               // blood.png
    private static Image bloodIconImage;           // xue.png
    private static Image deadNpcImage;             // npc_dead.png
    private static Image monster1Image;            // n1.png
    private static Image monster2Image;            // n2.png
    private static Image monster3Image;            // n3.png
    private static Image monster4Image;            // n4.png
    private static Image monster5Image;            // n5.png
    private static Image monster6Image;            // n6.png
    private static Image boss1Image;               // boss1.png
    private static Image boss2Image;               // boss2.png
    private static Image boss3Image;               // boss3.png
    private static Image boss4Image;               // boss4.png
    private static Image boss5Image;               // boss5.png
    private static Image boss10Image;              // boss10.png
    private static Image fuImage;                  // fu.png
    private static Image fireImage;                // fire.png
    private static Image goldImage;                // gold.png
    private static Image diciImage;                // dici.png
    /**
     * Three images, loaded together by getSoulImages.
     */
    private static Image[] soulImages;             // hun_0/1/2.png
    private static Image npc1Image;                // npc_1.png
    private static Image npc2Image;                // npc_2.png
    private static Image npc3Image;                // npc_3.png
    private static Image npc4Image;                // npc_4.png
    private static Image npc5Image;                // npc_5.png
    private static Image npc6Image;                // npc_6.png
    private static Image npc7Image;                // npc_7.png

    // ---- 对应 .sprite 资源路径 ----
    private static String bloodSpritePath = "/spritex/blood.sprite";          // blood
    /**
     * Fixed resource paths, each named like the PNG of the same base name loaded below; their
     * getters only return the strings and load nothing.
     */
    private static String monster1SpritePath = "/spritex/n1.sprite";          // n1
    private static String monster2SpritePath = "/spritex/n2.sprite";          // n2
    private static String monster3SpritePath = "/spritex/n3.sprite";          // n3
    private static String monster4SpritePath = "/spritex/n4.sprite";          // n4
    private static String monster5SpritePath = "/spritex/n5.sprite";          // n5
    private static String monster6SpritePath = "/spritex/n6.sprite";          // n6
    /**
     * Boss paths, boss10 included, follow the same /spritex/ layout as the monster and NPC paths.
     */
    private static String boss1SpritePath = "/spritex/boss1.sprite";          // boss1
    private static String boss2SpritePath = "/spritex/boss2.sprite";          // boss2
    private static String boss3SpritePath = "/spritex/boss3.sprite";          // boss3
    private static String boss4SpritePath = "/spritex/boss4.sprite";          // boss4
    private static String boss5SpritePath = "/spritex/boss5.sprite";          // boss5
    private static String boss10SpritePath = "/spritex/boss10.sprite";        // boss10
    private static String npc1SpritePath = "/spritex/npc_1.sprite";           // npc_1
    private static String npc2SpritePath = "/spritex/npc_2.sprite";           // npc_2
    private static String npc3SpritePath = "/spritex/npc_3.sprite";           // npc_3
    private static String npc4SpritePath = "/spritex/npc_4.sprite";           // npc_4
    private static String npc5SpritePath = "/spritex/npc_5.sprite";           // npc_5
    private static String npc6SpritePath = "/spritex/npc_6.sprite";           // npc_6
    private static String npc7SpritePath = "/spritex/npc_7.sprite";           // npc_7

    public static Image getBloodImage()
    {
        // If ImageLoader.load returns null, the field stays null and the next call tries to load
        // again.
        if( bloodImage == null ) bloodImage = ImageLoader.load( "/spritex/blood.png" );
        return bloodImage;
    }

    public static Image getBloodIconImage()
    {
        // Read from /image/ rather than /spritex/, like the soul images.
        if( bloodIconImage == null ) bloodIconImage = ImageLoader.load( "/image/xue.png" );
        return bloodIconImage;
    }

    public static Image getDeadNpcImage()
    {
        // The first call pays the loading cost; later calls return the same Image.
        if( deadNpcImage == null ) deadNpcImage = ImageLoader.load( "/spritex/npc_dead.png" );
        return deadNpcImage;
    }

    /**
     * Monster images n1 to n6 follow the same pattern, each read at most once between releases
     * unless a load yields null.
     */
    public static Image getMonster1Image()
    {
        if( monster1Image == null ) monster1Image = ImageLoader.load( "/spritex/n1.png" );
        return monster1Image;
    }

    public static Image getMonster2Image()
    {
        if( monster2Image == null ) monster2Image = ImageLoader.load( "/spritex/n2.png" );
        return monster2Image;
    }

    public static Image getMonster3Image()
    {
        if( monster3Image == null ) monster3Image = ImageLoader.load( "/spritex/n3.png" );
        return monster3Image;
    }

    public static Image getMonster4Image()
    {
        if( monster4Image == null ) monster4Image = ImageLoader.load( "/spritex/n4.png" );
        return monster4Image;
    }

    public static Image getMonster5Image()
    {
        if( monster5Image == null ) monster5Image = ImageLoader.load( "/spritex/n5.png" );
        return monster5Image;
    }

    public static Image getMonster6Image()
    {
        if( monster6Image == null ) monster6Image = ImageLoader.load( "/spritex/n6.png" );
        return monster6Image;
    }

    /**
     * Boss images are read only when first requested, so a level that never asks for one never
     * loads it.
     */
    public static Image getBoss1Image()
    {
        if( boss1Image == null ) boss1Image = ImageLoader.load( "/spritex/boss1.png" );
        return boss1Image;
    }

    public static Image getBoss2Image()
    {
        if( boss2Image == null ) boss2Image = ImageLoader.load( "/spritex/boss2.png" );
        return boss2Image;
    }

    public static Image getBoss3Image()
    {
        if( boss3Image == null ) boss3Image = ImageLoader.load( "/spritex/boss3.png" );
        return boss3Image;
    }

    public static Image getBoss4Image()
    {
        if( boss4Image == null ) boss4Image = ImageLoader.load( "/spritex/boss4.png" );
        return boss4Image;
    }

    public static Image getBoss5Image()
    {
        if( boss5Image == null ) boss5Image = ImageLoader.load( "/spritex/boss5.png" );
        return boss5Image;
    }

    public static Image getBoss10Image()
    {
        if( boss10Image == null ) boss10Image = ImageLoader.load( "/spritex/boss10.png" );
        return boss10Image;
    }

    /**
     * NPC images npc_1 to npc_7 are cached the same way and cleared by releaseImages.
     */
    public static Image getNpc1Image()
    {
        if( npc1Image == null ) npc1Image = ImageLoader.load( "/spritex/npc_1.png" );
        return npc1Image;
    }

    public static Image getNpc2Image()
    {
        if( npc2Image == null ) npc2Image = ImageLoader.load( "/spritex/npc_2.png" );
        return npc2Image;
    }

    public static Image getNpc3Image()
    {
        if( npc3Image == null ) npc3Image = ImageLoader.load( "/spritex/npc_3.png" );
        return npc3Image;
    }

    public static Image getNpc4Image()
    {
        if( npc4Image == null ) npc4Image = ImageLoader.load( "/spritex/npc_4.png" );
        return npc4Image;
    }

    public static Image getNpc5Image()
    {
        if( npc5Image == null ) npc5Image = ImageLoader.load( "/spritex/npc_5.png" );
        return npc5Image;
    }

    public static Image getNpc6Image()
    {
        if( npc6Image == null ) npc6Image = ImageLoader.load( "/spritex/npc_6.png" );
        return npc6Image;
    }

    public static Image getNpc7Image()
    {
        if( npc7Image == null ) npc7Image = ImageLoader.load( "/spritex/npc_7.png" );
        return npc7Image;
    }

    /**
     * The item and effect images below use the same cache-on-first-call pattern.
     */
    public static Image getFuImage()
    {
        if( fuImage == null ) fuImage = ImageLoader.load( "/spritex/fu.png" );
        return fuImage;
    }

    public static Image getFireImage()
    {
        if( fireImage == null ) fireImage = ImageLoader.load( "/spritex/fire.png" );
        return fireImage;
    }

    public static Image getGoldImage()
    {
        if( goldImage == null ) goldImage = ImageLoader.load( "/spritex/gold.png" );
        return goldImage;
    }

    /**
     * As with every getter here, the returned Image is the cached object itself and is shared with
     * all other callers.
     */
    public static Image getDiciImage()
    {
        if( diciImage == null ) diciImage = ImageLoader.load( "/spritex/dici.png" );
        return diciImage;
    }

    /**
     * All three soul images are loaded on the first call, and the same array is returned
     * afterwards, so a caller that changes its elements changes them for everyone.
     */
    public static Image[] getSoulImages()
    {
        if( soulImages == null )
        {
            soulImages = new Image[3];
            for( int i = 0; i < soulImages.length; i++ )
            {
                // Builds /image/hun_0.png to /image/hun_2.png from the loop index.
                soulImages[i] = ImageLoader.load( "/image/hun_" + i + ".png" );
            }
        }
        return soulImages;
    }

    /**
     * Each path getter returns one of the fixed strings above; nothing is loaded or cached.
     */
    public static String getBloodSpritePath() { return bloodSpritePath; }
    public static String getMonster1SpritePath() { return monster1SpritePath; }
    public static String getMonster2SpritePath() { return monster2SpritePath; }
    public static String getMonster3SpritePath() { return monster3SpritePath; }
    public static String getMonster4SpritePath() { return monster4SpritePath; }
    public static String getMonster5SpritePath() { return monster5SpritePath; }
    public static String getMonster6SpritePath() { return monster6SpritePath; }
    public static String getBoss1SpritePath() { return boss1SpritePath; }
    public static String getBoss2SpritePath() { return boss2SpritePath; }
    public static String getBoss3SpritePath() { return boss3SpritePath; }
    public static String getBoss4SpritePath() { return boss4SpritePath; }
    public static String getBoss5SpritePath() { return boss5SpritePath; }
    public static String getBoss10SpritePath() { return boss10SpritePath; }
    public static String getNpc1SpritePath() { return npc1SpritePath; }
    public static String getNpc2SpritePath() { return npc2SpritePath; }
    public static String getNpc3SpritePath() { return npc3SpritePath; }
    public static String getNpc4SpritePath() { return npc4SpritePath; }
    public static String getNpc5SpritePath() { return npc5SpritePath; }
    public static String getNpc6SpritePath() { return npc6SpritePath; }
    public static String getNpc7SpritePath() { return npc7SpritePath; }

    /**
     * Drops the class's cached references so their memory can be reclaimed once no caller holds
     * them; each getter reloads its image on next use.
     */
    public static void releaseImages()
    {
        // Assigning null releases only this class's reference; images already handed out stay
        // valid for the code that holds them.
        deadNpcImage = null;
        monster1Image = null;
        monster2Image = null;
        monster3Image = null;
        monster4Image = null;
        monster5Image = null;
        monster6Image = null;
        boss1Image = null;
        boss2Image = null;
        boss3Image = null;
        boss4Image = null;
        boss5Image = null;
        bloodImage = null;
        bloodIconImage = null;
        npc1Image = null;
        npc2Image = null;
        npc3Image = null;
        npc4Image = null;
        npc5Image = null;
        npc6Image = null;
        npc7Image = null;
        goldImage = null;
        // Clearing the soul array makes getSoulImages build a new array of three images.
        soulImages = null;
        fuImage = null;
        // Logs to standard output that the character images were released.
        System.out.println( "所有角色图片释放" );
    }
}
