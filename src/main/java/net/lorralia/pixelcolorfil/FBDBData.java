package net.lorralia.pixelcolorfil;

/**
 * A user's record in the database, users/<uid>: the coins and the device that saved them last.
 */
public class FBDBData
{
    public double coin;
    public String dvc_id;

    /**
     * The empty constructor lets the database map a snapshot onto this class, as
     * snapshot.getValue(FBDBData.class) does.
     */
    public FBDBData()
    {
    }
}
