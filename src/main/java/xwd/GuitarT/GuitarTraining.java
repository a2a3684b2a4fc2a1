package xwd.GuitarT;

/*
 * メインアクティビティ
 */
public class GuitarTraining extends GuitarTrainingBase {

}
