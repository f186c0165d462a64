package br.com.ixbevik.mobitrainer.objects;

/**
 * The training series being created or edited by the trainer; not stored itself, it is copied
 * into a Training. dificuldade is 0 when none is chosen, else 1 to 3; dates are yyyy-MM-dd or "".
 */
public class Serie {

    /**
     * Has a setter but no getter, so the id can be set here but not read back.
     */
    int id;
    String nome;
    String publickey;
    /**
     * 0 means none chosen; 1 to 3 are the levels.
     */
    int dificuldade;
    String descricao;
    /**
     * yyyy-MM-dd strings sort in date order as plain text. An empty string sorts first and means
     * the date is unset.
     */
    String data_inicio;
    String data_fim;

    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getPublickey() {
        return publickey;
    }

    public void setPublickey(String publickey) {
        this.publickey = publickey;
    }

    public int getDificuldade() {
        return dificuldade;
    }

    public void setDificuldade(int dificuldade) {
        this.dificuldade = dificuldade;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getData_inicio() {
        return data_inicio;
    }

    public void setData_inicio(String data_inicio) {
        this.data_inicio = data_inicio;
    }

    public String getData_fim() {
        return data_fim;
    }

    public void setData_fim(String data_fim) {
        this.data_fim = data_fim;
    }

}
