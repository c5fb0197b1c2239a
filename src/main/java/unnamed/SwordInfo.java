/*
 * Maps a sword id to a kind number, a display name and a description. Only ids 45 to 52 are filled
 * in, and each of them gets a distinct kind from 0 to 7.
 */
package unnamed;

public final class SwordInfo {

    public SwordInfo(int swordId) {
        // The id is kept as a short, so ids outside the short range wrap.
        this.id = (short) swordId;
        // Any other id leaves kind at 0, the same as id 46, and leaves name and description null.
        switch (swordId) {
            case 45:
                kind = 4;
                description = "圣殿武士首领才有资格拥有的佩剑，持有者将传承守护卡比亚大陆的使命。";
                name = "爵士利刃";
                break;
            case 46:
                kind = 0;
                description = "卡比亚第一剑士所佩戴的破坏之剑。是八把圣剑武士的佩剑之一，拥有强大的破坏力。";
                name = "破坏之剑";
                break;
            case 47:
                kind = 2;
                description = "魔兽一族所持有的圣剑，一直被兽族熔岩领主携带，拥有火之印记。";
                name = "领主之剑";
                break;
            case 48:
                kind = 1;
                description = "卡比亚暗影一族所制造的圣器，出刀犹如幻影。";
                name = "幻影之月";
                break;
            case 49:
                kind = 3;
                description = "封印着冰之精灵的圣剑，传说卡比亚的勇士用这把剑挥灭过喷发的火山。";
                name = "亚兰图腾之剑";
                break;
            case 50:
                kind = 5;
                description = "拥有神之祝福的圣剑，传说可以回复持有者的生命，但毕竟只是传说。";
                name = "圣骑士之剑";
                break;
            case 51:
                kind = 6;
                description = "传说屠杀过巨龙而被诅咒的一把剑，剑上镶嵌着巨龙的第十三颗眼睛。";
                name = "屠龙之剑";
                break;
            case 52:
                kind = 7;
                description = "只有最神秘的末日审判者才会持有的武器，但只是传说，从来没有人见过。";
                name = "终结审判";
                break;
        }
    }

    public short id;
    /**
     * Kind does not follow id order: id 45 has kind 4 while id 46 has kind 0.
     */
    public byte kind;
    public String name;
    public String description;
}
