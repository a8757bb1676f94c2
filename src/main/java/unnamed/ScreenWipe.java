/*
 * Draws a full-screen black transition made of vertical strips, with all its state in static
 * fields. init sizes the strip arrays, start opens the wipe in state 1, and paint, called once per
 * frame, advances it. State 1 shrinks the strips until the screen is clear, state 2 fills it
 * black, and state 3 grows the strips from the left, then switches to 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenWipe
{
    private static byte state = 0; // 状态
    private static int segmentCount; // 段数
    private static int segmentWidth = 20; // 段宽度
    private static int height; // 画面高度
    private static int[] xs; // 各段左边X坐标
    private static int[] widths; // 各段宽度
    private static int[] offsets; // 各段偏移
    private static int remainingSteps = 0; // 剩余步骤
    
    ScreenWipe()
    {
    }
    
    // 初始化画面切换参数
    public static void init()
    {
        height = Screen.height;
        // 计算段数
        segmentCount = Screen.width / segmentWidth + 1;
        xs = new int[segmentCount];
        widths = new int[segmentCount];
        offsets = new int[segmentCount];
        
        for ( int i = 0; i < xs.length; i++ )
        {
            xs[i] = i * segmentWidth;
            widths[i] = 0;
            offsets[i] = 0;
        }
    }
 
 
    /* 结束黑屏的参数 */
    public static void start( byte startState )
    {
        state = 1;
        remainingSteps = xs.length;
        for ( int i = 0; i < xs.length; i++ )
        {
            xs[i] = i * segmentWidth;
            widths[i] = segmentWidth;
            // Each strip is drawn from xs - offset with its width, so offset = width / 2 centres
            // it on xs; changing the width by 2 and the offset by 1 keeps that centre.
            offsets[i] = segmentWidth / 2;
        }
    }
 
    /* 绘制 */
    public static void paint( Graphics g )
    {
        switch ( state )
        {
        case 0:
            return;
        case 1:
            if ( remainingSteps > 0 ) remainingSteps--;
            g.setColor( 0 );
            for ( int i = 0; i < xs.length; i++ )
            {
                g.fillRect( xs[i] - offsets[i], 0, widths[i], height );
                if ( widths[i] == 0 )
                {
                    if ( i == 0 )
                    {
                        state = 0;
                    }
                }
                else
                {
                    // Strip i starts shrinking only once remainingSteps drops to i, so the last
                    // strip moves first. A 20-wide strip takes 10 frames to reach 0, and the wipe
                    // ends when strip 0 does.
                    if ( i >= remainingSteps )
                    {
                        offsets[i]--;
                        widths[i] -= 2;
                    }
                }
            }
            break;
        case 2:
            g.setColor( 0 );
            g.fillRect( 0, 0, Screen.width, Screen.height );
            return;
        case 3:
            if ( remainingSteps < xs.length ) remainingSteps++;
            g.setColor( 0 );
            for ( int i = 0; i < remainingSteps; i++ )
            {
                g.fillRect( xs[i] - offsets[i], 0, widths[i], height );
                // Widths step by 2 and are compared for equality, so segmentWidth must be even for
                // the strips to stop at full width.
                if ( widths[i] == segmentWidth )
                {
                    if ( i == remainingSteps - 1 ) state = 2;
                }
                else
                {
                    offsets[i]++;
                    widths[i] += 2;
                }
            }
            break;
        }
    }
}
