/*
 * Keeps one shared Vector of Sprite actors for the whole game: add appends to it, clear empties
 * it, and removeFinished keeps only the entries whose type is 0.
 */
package unnamed;

import java.util.Vector;

public final class ActorList
{
    public static Vector entities = new Vector();

    ActorList()
    {
    }

    public static void add( Sprite actor )
    {
        ActorList.entities.addElement( actor );
    }

    public static void clear()
    {
        for( int i = ActorList.entities.size() - 1; i >= 0; i-- )
        {
            ActorList.entities.removeElementAt( i );
        }
    }

    public static void removeFinished()
    {
        // Walks from the last index down, so removing element i never shifts an entry still to be
        // checked.
        int i = ActorList.entities.size() - 1;
        while( i >= 0 )
        {
            Sprite e = ( Sprite ) ActorList.entities.elementAt( i );
            if( e.type != 0 ) ActorList.entities.removeElementAt( i );
            i--;
        }
    }
}
