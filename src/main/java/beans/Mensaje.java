/*
 * JPA entity for a message with text, a date, a keep-after-reading flag, two lists of Entidad and
 * its own properties. receptores lists every addressee, and receptoresPorLeer lists those who
 * still have it pending. Both lists are many-to-many links to entities that exist independently,
 * while the properties belong to the message and cascade with it.
 */
package beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class Mensaje implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Integer id;
	private String texto;
	/**
	 * TemporalType.DATE maps the value to a date-only column, so the time of day is not kept.
	 */
	@Temporal(TemporalType.DATE)
	private Date fecha;
	/**
	 * The tests expect a message with this flag false to be removed once its last pending receptor
	 * reads it; a true one stays.
	 */
	private boolean persitente;
	// Cada lista con su propia tabla: sin nombre compartirían la misma
	@ManyToMany
	@JoinTable(name = "Mensaje_Receptores")
	private List<Entidad> receptores = new ArrayList<Entidad>();
	/**
	 * Has its own join table, so a reader can be removed from the pending list while receptores
	 * keeps the full addressee set.
	 */
	@ManyToMany
	@JoinTable(name = "Mensaje_ReceptoresPorLeer")
	private List<Entidad> receptoresPorLeer = new ArrayList<Entidad>();
	/**
	 * CascadeType.ALL propagates every persistence operation on the message to its properties.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	private List<Propiedad> propiedades = new ArrayList<Propiedad>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public boolean isPersitente() {
		return persitente;
	}

	public void setPersitente(boolean persitente) {
		this.persitente = persitente;
	}

	public List<Entidad> getReceptores() {
		return receptores;
	}

	public void setReceptores(List<Entidad> receptores) {
		this.receptores = receptores;
	}

	public List<Entidad> getReceptoresPorLeer() {
		return receptoresPorLeer;
	}

	public void setReceptoresPorLeer(List<Entidad> receptoresPorLeer) {
		this.receptoresPorLeer = receptoresPorLeer;
	}

	public List<Propiedad> getPropiedades() {
		return propiedades;
	}

	public void setPropiedades(List<Propiedad> propiedades) {
		this.propiedades = propiedades;
	}
}
