package harry.bjg.birthdaysongwithname.model;

/**
 * A built-in song: its name and the positions of its two voice parts in the birthday_voice assets.
 */
public class HARRY_SongModel {
    String name;
    int pos1, pos2;

    public HARRY_SongModel(String name, int pos1, int pos2) {
        this.name = name;
        this.pos1 = pos1;
        this.pos2 = pos2;
    }

    public String getName() {
        return name;
    }

    public int getPos1() {
        return pos1;
    }

    public int getPos2() {
        return pos2;
    }
}
