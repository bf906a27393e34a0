/*
 * Reads outgoing invoices and their child records from the sales tables and writes status changes
 * back, building every statement as SQL text and running it through the inherited adjustObjectList
 * and executeSQL. findNotasFiscais reads the pending entries in NFECOMUNICACAO for one company and
 * machine, turns each row into a NotaFiscalSaida through a DataMap of property-to-column pairs,
 * and then deletes the queue rows it read. The product, service, lot, traceability, observation,
 * referenced-document and payment finders take such a note and query child tables linked to it.
 * updateIdsHistoricos finds its sales through that same queue, so it only reaches sales whose
 * queue rows are still present, which means before findNotasFiscais consumes them.
 */
package br.com.prisanor.sinfnfe.dao.notafiscal.saida;

import br.com.prisanor.sinfnfe.dao.notafiscal.base.NotaFiscalDAO;
import br.com.prisanor.sinfnfe.execute.ExecutarNFe;
import br.com.prisanor.sinfnfe.model.notafiscal.base.DocumentoReferenciado;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalObsPadrao;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalProduto;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalProdutoLote;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalProdutoRastreabilidade;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalServico;
import br.com.prisanor.sinfnfe.model.notafiscal.saida.NotaFiscalRecebimentoNFCe;
import br.com.prisanor.sinfnfe.model.notafiscal.saida.NotaFiscalRecebimentoNFCeMap;
import br.com.prisanor.sinfnfe.model.notafiscal.saida.NotaFiscalSaida;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumTipoAmbiente;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.dao.DataFieldMap;
import novelty.datacontrol.dao.DataMap;
import novelty.datacontrol.enumerator.DataTypeEnum;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;
import novelty.function.DateTimeUtil;
import novelty.function.JDBCFunc;
import novelty.function.TextFunc;
import novelty.function.UtilFunc;

/**
 * Declares no fields, so an instance keeps no state between calls; every DataMap is rebuilt on
 * each call, and the fresh object returned by getInstance behaves the same as any other instance.
 */
public class NotaFiscalSaidaDAO extends NotaFiscalDAO {

    @Override
    protected BasicPojoMap getInstanceMainPojoMap() {
        return null;
    }

    @Override
    protected String getMainTableName() {
        // Names NFECOMUNICACAO as the main table, the same queue table that findNotasFiscais reads
        // and clears and that updateIdsHistoricos selects through.
        return "NFECOMUNICACAO";
    }

    @Override
    public List findCon(Object crit) throws SQLException, InstantiationException, IllegalAccessException {
        return null;
    }

    @Override
    public List findConMap(SearchSelectionMap filterMap) throws Exception {
        return null;
    }

    @Override
    public SearchMap getSearchMap() {
        return null;
    }

    /**
     * Default mapping for queue reads: it includes ID and ID_MAQUINA, which only exist when
     * NFECOMUNICACAO is in the FROM clause, as in findNotasFiscais.
     */
    private DataMap getMap() {
        return getMap(true);
    }

    /**
     * Pass false when the query does not select from NFECOMUNICACAO. findNotaFiscal does this
     * because it starts from NFSAIDAS and has no T.ID or T.ID_MAQUINA to read. Each DataFieldMap
     * pairs a NotaFiscalSaida property with a result column or alias and a type, so a renamed
     * alias in a query must be renamed here too.
     */
    private DataMap getMap(boolean addInfoMaquina) {
        DataMap r = new DataMap();
        r.setPojoClass(NotaFiscalSaida.class);
        if (addInfoMaquina) {
            r.addField(new DataFieldMap("id", "ID", DataTypeEnum.dcLong));
            r.addField(new DataFieldMap("idMaquina", "ID_MAQUINA", DataTypeEnum.dcString));
        }
        r.addField(new DataFieldMap("nempresa", "NEMPRESA", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("nseqVendasCompras", "NSEQVENDAS", DataTypeEnum.dcInteger));
        r.addField(new DataFieldMap("data", "DATA", DataTypeEnum.dcDate));
        // DATASTR is not a stored column. Both queries build it with cast(V.DATA as varchar(10)),
        // and the same cast pattern produces every other *STR alias mapped with the extra true
        // argument.
        r.addField(new DataFieldMap("dataStr", "DATASTR", DataTypeEnum.dcString, true));
        r.addField(new DataFieldMap("referencia", "REFERENCIA", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("nforcli", "NFORCLI", DataTypeEnum.dcInteger));
        r.addField(new DataFieldMap("numeroNF", "NF", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("dtSaida", "DTSAIDA", DataTypeEnum.dcDate));
        r.addField(new DataFieldMap("dtSaidaStr", "DTSAIDASTR", DataTypeEnum.dcString, true));
        // Filled from CFOP.DESCRICAO through a left outer join, so it comes back null when the
        // note's CODFISCAL has no CFOP row.
        r.addField(new DataFieldMap("naturezaOperacao", "NATUREZA_OPERACAO", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("tipoPagamento", "TIPORECEBIMENTO", DataTypeEnum.dcString));
        // TOTALPRODUTOS and TOTALSERVICOS are correlated count(*) subqueries over VENDASPRODUTOS
        // and VENDASSERVICOS for the same sale key. They count every matching row, including items
        // that findProdutos filters out as cancelled or excluded.
        r.addField(new DataFieldMap("totalProdutos", "TOTALPRODUTOS", DataTypeEnum.dcInteger));
        r.addField(new DataFieldMap("totalServicos", "TOTALSERVICOS", DataTypeEnum.dcInteger));
        r.addField(new DataFieldMap("vrISSBaseCalc", "VRBASEISSSERVICOS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrISS", "VRISSSERVICOS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrBaseICMS", "VRBASEICMS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrICMS", "VRICMS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrBaseSTICMS", "VRBASESTICMS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrSTICMS", "VRSTICMS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrSeguro", "VRSEGURO", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrFrete", "VRFRETE", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrOutrasDespAc", "VROUTRASDESPAC", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrMatEmpServicos", "VRMATEMPSERVICOS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIPI", "VRIPI", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrTotalProdutos", "VRTOTALPRODUTOS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrTotalServicos", "VRTOTALSERVICOS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrDescontos", "VRDESCONTOS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrDescontosServicos", "VRDESCONTOSSERVICOS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrContabil", "VRCONTABIL", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIRRFServicos", "VRIRRFSERVICOS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("cfop", "CODFISCAL", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("cfopServico", "CODFISCALSERV", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("finalidade", "FINALIDADE", DataTypeEnum.dcInteger));
        r.addField(new DataFieldMap("modoContingencia", "MODO_CONTINGENCIA", DataTypeEnum.dcBoolean));
        r.addField(new DataFieldMap("modeloEspecie", "CODESPECIE", DataTypeEnum.dcString));
        // findNotasFiscais aliases NFS.TIPOFRETENFE as TIPOFRETE to feed this field.
        r.addField(new DataFieldMap("tipoFrete", "TIPOFRETE", DataTypeEnum.dcInteger));
        r.addField(new DataFieldMap("totalPIS", "VRTOTALPIS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("totalCOFINS", "VRTOTALCOFINS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("totalPISServicos", "VRTOTALPISSERVICOS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("totalCOFINSServicos", "VRTOTALCOFINSSERVICOS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("serie", "SERIE", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("volumeEspecie", "F_VOLESPECIE", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("volumeMarca", "F_VOLMARCA", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("volumeNumero", "F_VOLNUMERO", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("volumePesoBruto", "F_VOLPESOBRUTO", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("volumePesoLiquido", "F_VOLPESOLIQUIDO", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("volumeQuantidade", "F_VOLQUANTIDADE", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("veiculoPlaca", "F_PLACA", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("nseqTransportadora", "F_NSEQTRANSPORTADORAS", DataTypeEnum.dcInteger));
        r.addField(new DataFieldMap("vrICMSRepasse", "VRREPICMS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrICMSRepasseReducao", "VRREPREDICMS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrICMSCredito", "VRCREDICMS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("obs", "OBS", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("obsAux", "OBSAUX", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("obsReducaoICMS", "OBSREDUCAOICMS", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("obsRepasseICMS", "OBSREPASSEICMS", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("obsCreditoICMS", "OBSCREDITOICMS", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("obsMatPrimaAplicProd", "OBSMATPRIMAAPLICPROD", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("obsSt", "OBSST", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("obsIsentoICMS", "OBSISENTOICMS", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("obsIsentoIPI", "OBSISENTOIPI", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("obsSistema", "OBSSISTEMA", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("situacaoNota", "SITUACAONOTA", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("tipoContingencia", "TP_CONTINGENCIA", DataTypeEnum.dcInteger));
        r.addField(new DataFieldMap("ambiente", "AMBIENTE", DataTypeEnum.dcInteger));
        r.addField(new DataFieldMap("ufEmbarque", "UFEXPORTACAO", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("locEmbarque", "LOCALDEEMBARQUE", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("locDespacho", "LOCALDEDESPACHO", DataTypeEnum.dcString));
        // PAIS and CODIGOPAIS come from PAISES through a left outer join on NFS.IDPAIS, so both
        // are null when the note has no country.
        r.addField(new DataFieldMap("codigoPais", "CODIGOPAIS", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("pais", "PAIS", DataTypeEnum.dcString));
        // NUMERODI, DATAREGISTRO, DATADESEMBARACO, CODEXPORTADOR and CODFABRICANTE are selected as
        // constants: a single space, current_date, current_date and two empty strings.
        r.addField(new DataFieldMap("numeroDI", "NUMERODI", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("dataRegistro", "DATAREGISTRO", DataTypeEnum.dcDate));
        r.addField(new DataFieldMap("dataRegistroStr", "DATAREGISTROSTR", DataTypeEnum.dcString, true));
        r.addField(new DataFieldMap("dataDesembaraco", "DATADESEMBARACO", DataTypeEnum.dcDate));
        r.addField(new DataFieldMap("dataDesembaracoStr", "DATADESEMBARACOSTR", DataTypeEnum.dcString, true));
        r.addField(new DataFieldMap("codExportador", "CODEXPORTADOR", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("codFabricante", "CODFABRICANTE", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("numeroPedidoDeCompra", "PEDIDO", DataTypeEnum.dcString));
        // findNotasFiscais selects all six import values here as the constant 0.00, so these
        // fields never reflect stored data when loaded through that query.
        r.addField(new DataFieldMap("vrBCImportacao", "VRIMPVRBASEICMS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrDespesasAduaneiras", "VRIMPDESPADUANEIRAS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrImpostoImportacao", "VRIMPOSTOIMP", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIOF", "VRIMPIOF", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrBCImportacaoTot", "VRIMPVRBASEICMSTOT", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrImpostoImportacaoTot", "VRIMPOSTOIMPTOT", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("valorExtenso", "VALOREXTENSO", DataTypeEnum.dcString));
        // HORASAIDA_CHAR and HORAEMISSAO_CHAR are the stored times cast to varchar(13) with
        // '.0000' removed. For example, a time rendered as 14:30:05.0000 arrives here as 14:30:05.
        r.addField(new DataFieldMap("horaSaiEnt", "HORASAIDA_CHAR", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("vrTotalAcrescimo", "VRACRESCIMOS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("cooVinculadoPDV", "COO_VINCULADO_NF", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("maqRegVinculadoPDV", "MAQREG_VINCULADO_NF", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("modEspVinculadoPDV", "MODESP_VINCULADO_NF", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("vrTributosFederal", "VALOR_TRIBUTOS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrTributosEstadual", "VALOR_TRIBUTOS_ESTADUAL", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrTributosMunicipal", "VALOR_TRIBUTOS_MUNICIPAL", DataTypeEnum.dcBigDecimal));
        // findNotasFiscais aliases NFS.CHAVE_NFE to NFS_CHAVE_NFE for this field. findNotaFiscal
        // selects NFS.* without that alias.
        r.addField(new DataFieldMap("chaveAcesso", "NFS_CHAVE_NFE", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("dataContigencia", "DT_CONTIGENCIA", DataTypeEnum.dcDate));
        r.addField(new DataFieldMap("dataContigenciaStr", "DT_CONTIGENCIASTR", DataTypeEnum.dcString, true));
        r.addField(new DataFieldMap("horaContigencia", "HORA_CONTIGENCIA", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("envioCreceber", "ENVIO_CRECEBER_NFE", DataTypeEnum.dcBoolean));
        r.addField(new DataFieldMap("horaEmissao", "HORAEMISSAO_CHAR", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("dtEmissao", "DTIMPRESSAO", DataTypeEnum.dcDate));
        r.addField(new DataFieldMap("dtEmissaoStr", "DTIMPRESSAOSTR", DataTypeEnum.dcString, true));
        r.addField(new DataFieldMap("indicadorPresenca", "INDICADOR_PRESENCA_NFE", DataTypeEnum.dcInteger));
        r.addField(new DataFieldMap("indicadorLocalOperacao", "INDICADOR_DESTINO_OPERACAO", DataTypeEnum.dcInteger));
        r.addField(new DataFieldMap("tipoConsumidor", "TIPO_CONSUMIDOR_NFE", DataTypeEnum.dcInteger));
        r.addField(new DataFieldMap("obsTributosAproximados", "OBS_TRIBUTOS_APROX", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("idEmpresaHistorico", "ID_EMPRESAS_HISTORICO", DataTypeEnum.dcLong));
        r.addField(new DataFieldMap("idForcliHistorico", "ID_FORCLI_HISTORICO", DataTypeEnum.dcLong));
        r.addField(new DataFieldMap("idTransportadoraHistorico", "ID_TRANSPORTADORAS_HISTORICO", DataTypeEnum.dcLong));
        r.addField(new DataFieldMap("idVeiculosHistorico1", "ID_VEICULO1_HISTORICO", DataTypeEnum.dcLong));
        r.addField(new DataFieldMap("idVeiculosHistorico2", "ID_VEICULO2_HISTORICO", DataTypeEnum.dcLong));
        r.addField(new DataFieldMap("tipoDescontoNF", "TIPODESCNFPROD", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("vrIcmsFCPUfDestino", "ICMS_INTER_VRICMS_FCP", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIcmsUfDestino", "ICMS_INTER_VRICMS_DESTINO", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIcmsUfOrigem", "ICMS_INTER_VRICMS_ORIGEM", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrFCP", "VRTOTALFCP", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrFCPST", "VRTOTALFCPST", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrFCPSTRet", "VRTOTALFCPSTRet", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("obsImcsInterestadualNaoContribuinte", "OBS_ICMS_INTERESTADUAL", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("cnpjForcliDigitado", "CNPJFORCLI", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("nomeForliDigitado", "RSOCIALFORCLI", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("enderecoForcliDigitado", "ENDERECO_CLIENTE", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("qrCodeNfce", "QR_CODE_NFCE", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("idLote", "ID_LOTE_NFE", DataTypeEnum.dcLong));
        r.addField(new DataFieldMap("informarEmissaoManualmente", "INFORMAR_EMISSAO", DataTypeEnum.dcBoolean));
        // EPEC_AUTORIZADO is derived in findNotasFiscais: 'T' when VENDASDPECRECIBO has at least
        // one row with CONFIRMADO = 'T' for the same company, reference, date and sale sequence,
        // otherwise 'F'.
        r.addField(new DataFieldMap("epecAutorizado", "EPEC_AUTORIZADO", DataTypeEnum.dcBoolean));
        r.addField(new DataFieldMap("formaPagementoNFe", "FORMAPAGAMENTO_NFE", DataTypeEnum.dcInteger));
        r.addField(new DataFieldMap("observacaoFcp", "OBS_FCP", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("vrTotalIPIDesolvido", "VRTOTALIPIDEVOLVIDO", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrTotalImcsDesonerado", "VRTOTALICMSDESON", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("numeroEndForcliDigitado", "NUMERO_END_CLIENTE", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("complementoEndForcliDigitado", "COMPLEMENTO_END_CLIENTE", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("bairroEndForcliDigitado", "BAIRRO_END_CLIENTE", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("cepEndForcliDigitado", "CEP_END_CLIENTE", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("ufEndForcliDigitado", "UF_END_CLIENTE", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("cidadeEndForcliDigitado", "CIDADE_END_CLIENTE", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("codIbgeEndForcliDigitado", "CODIBGE_END_CLIENTE", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("indicadorIntermediador", "INDICADOR_INTERMEDIADOR_NFE", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("intermediadorCNPJ", "INTERMEDIADOR_CNPJ", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("intermediadorIdentificadorCadastro", "INTERMEDIADOR_IDENT_CADASTRO", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("descricaoFormaPagamentoNFe", "DESCRICAO_FORMAPAGAMENTO_NFE", DataTypeEnum.dcString));
        return r;
    }

    @Override
    public List<NotaFiscal> findNotasFiscais(String nempresa, String idMaquina) throws Exception {
        // Both keys must be non-blank; otherwise the method returns null rather than an empty
        // list.
        if (UtilFunc.isClear(nempresa) || UtilFunc.isClear(idMaquina)) {
            return null;
        }
        // Inner joins to VENDAS, NFSAIDAS and ESPECIES mean a queued entry appears only if its
        // sale, its invoice row and its species row all exist. CFOP and PAISES are left joins, so
        // their absence only nulls the description and country columns. The select mixes T.*,
        // NFS.* and explicit V columns, and the explicit aliases feed the mapped fields that the
        // starred columns do not cover.
        String sql = new StringBuilder()
                .append(" select cast(V.DATA as varchar(10)) as DATASTR, cast(NFS.DTSAIDA as varchar(10)) as DTSAIDASTR, "
                        + "cast(V.DT_CONTIGENCIA as varchar(10)) as DT_CONTIGENCIASTR, "
                        + "cast(NFS.DTIMPRESSAO as varchar(10)) as DTIMPRESSAOSTR, "
                        + "cast(current_date as varchar(10)) as DATAREGISTROSTR, "
                        + "cast(current_date as varchar(10)) as DATADESEMBARACOSTR,   "
                        + "V.NFORCLI, V.TIPORECEBIMENTO, V.FINALIDADE, V.MODO_CONTINGENCIA, "
                        + "V.TP_CONTINGENCIA, V.AMBIENTE,  V.PEDIDO, V.COO_VINCULADO_NF, V.MAQREG_VINCULADO_NF, "
                        + "V.MODESP_VINCULADO_NF, V.DT_CONTIGENCIA, V.HORA_CONTIGENCIA,  V.ENVIO_CRECEBER_NFE, "
                        + "V.INDICADOR_PRESENCA_NFE, V.INDICADOR_DESTINO_OPERACAO, V.TIPO_CONSUMIDOR_NFE,  "
                        + "V.ID_EMPRESAS_HISTORICO, V.ID_FORCLI_HISTORICO, V.TIPODESCNFPROD, V.CNPJFORCLI, V.RSOCIALFORCLI,  "
                        + "V.ENDERECO_CLIENTE, V.QR_CODE_NFCE, V.ID_LOTE_NFE, V.FORMAPAGAMENTO_NFE, V.ERRO_REJEICAO_CADASTROS,  "
                        + "V.NUMERO_END_CLIENTE, V.COMPLEMENTO_END_CLIENTE, V.BAIRRO_END_CLIENTE, V.CEP_END_CLIENTE, V.UF_END_CLIENTE,  "
                        + "V.CIDADE_END_CLIENTE, V.CODIBGE_END_CLIENTE, "
                        + " V.DESCRICAO_FORMAPAGAMENTO_NFE, V.INDICADOR_INTERMEDIADOR_NFE, NFS.INTERMEDIADOR_CNPJ, NFS.INTERMEDIADOR_IDENT_CADASTRO,  "
                        + "NFS.TIPOFRETENFE as TIPOFRETE, NFS.CHAVE_NFE as NFS_CHAVE_NFE, NFS.VRTOTALIPIDEVOLV as VRTOTALIPIDEVOLVIDO, "
                        + "case when (select count(*) from VENDASDPECRECIBO EPEC"
                        + "         where EPEC.NEMPRESA = T.NEMPRESA"
                        + "      and EPEC.REFERENCIA = T.REFERENCIA"
                        + "      and EPEC.DATA = T.DATA"
                        + "      and EPEC.NSEQVENDAS = T.NSEQVENDAS "
                        + "    AND EPEC.CONFIRMADO = 'T') > 0 then 'T' else 'F' end EPEC_AUTORIZADO,  "
                        + "P.DESCRICAO PAIS, P.CODIGO_IBGE CODIGOPAIS, T.*, NFS.*, ESP.CODESPECIE, CFOP.DESCRICAO NATUREZA_OPERACAO,  "
                        + "0.00 VRIMPOSTOIMPTOT, 0.00 VRIMPVRBASEICMSTOT, 0.00 VRIMPVRBASEICMS, 0.00 VRIMPDESPADUANEIRAS, 0.00 VRIMPOSTOIMP, 0.00 VRIMPIOF ,  "
                        + "replace(cast(NFS.HORASAIDA as varchar(13)),'.0000','') HORASAIDA_CHAR, replace(cast(NFS.HORAEMISSAO as varchar(13)),'.0000','') HORAEMISSAO_CHAR,   "
                        + "' ' NUMERODI,current_date DATAREGISTRO,current_date DATADESEMBARACO,'' CODEXPORTADOR,'' CODFABRICANTE,   "
                        + " (select count(*) from VENDASPRODUTOS P"
                        + "      where P.NEMPRESA = T.NEMPRESA"
                        + "      \tand P.REFERENCIA = T.REFERENCIA"
                        + "      \tand P.DATA = T.DATA"
                        + "      \tand P.NSEQVENDAS = T.NSEQVENDAS) TOTALPRODUTOS,   "
                        + " (select count(*) from VENDASSERVICOS S"
                        + "      where S.NEMPRESA = T.NEMPRESA"
                        + "      \tand S.REFERENCIA = T.REFERENCIA"
                        + "      \tand S.DATA = T.DATA"
                        + "      \tand S.NSEQVENDAS = T.NSEQVENDAS) TOTALSERVICOS   "
                        + " from NFECOMUNICACAO T   "
                        + "inner join VENDAS V "
                        + "      on V.NEMPRESA = T.NEMPRESA "
                        + "      and V.REFERENCIA = T.REFERENCIA "
                        + "      and V.DATA = T.DATA "
                        + "      and V.NSEQVENDAS = T.NSEQVENDAS "
                        + "inner join NFSAIDAS NFS "
                        + "      on NFS.NEMPRESA = T.NEMPRESA "
                        + "      and NFS.REFERENCIA = T.REFERENCIA "
                        + "      and NFS.DATA = T.DATA "
                        + "      and NFS.NSEQVENDAS = T.NSEQVENDAS "
                        + "inner join ESPECIES ESP"
                        + "       on ESP.NSEQESPECIES = NFS.NSEQESPECIES    "
                        + " left outer join CFOP "
                        + "      on CFOP.CODFISCAL = NFS.CODFISCAL "
                        + "left outer join PAISES P "
                        + "      on P.ID = NFS.IDPAIS "
                        + " where T.NEMPRESA = ")
                .append(" '").append(nempresa).append("'")
                .append("   and T.ID_MAQUINA = '").append(idMaquina).append("'")
                .toString();
        // Loads the rows with the full mapping, including the queue row's ID and ID_MAQUINA.
        List<NotaFiscal> r = adjustObjectList(sql, getMap());
        // Deletes each queue row just read, matching company, machine, reference, date and sale
        // sequence, so a second call with the same arguments returns only entries queued since the
        // first. The deletions run one statement per note, after the whole list has been loaded.
        for (NotaFiscal nf : r) {
            executeSQL(new StringBuilder()
                    .append("delete from NFECOMUNICACAO where NEMPRESA = '").append(nempresa).append("'")
                    .append("   and ID_MAQUINA = '").append(idMaquina).append("'")
                    .append("   and REFERENCIA = '").append(nf.getReferencia()).append("'")
                    .append("   and DATA = ").append(JDBCFunc.parseJavaDateToSqlStr(nf.getData()))
                    .append("   and NSEQVENDAS = ").append(nf.getNseqVendasCompras())
                    .toString());
        }
        // The returned objects are NotaFiscalSaida instances, because getMap sets that POJO class.
        return r;
    }

    @Override
    public NotaFiscalSaida findNotaFiscal(String nempresa, String nroNF, Long nseqVendas) throws Exception {
        // Passes null model and series, so a call with a null nseqVendas returns null at once
        // under the second guard of the overload.
        return findNotaFiscal(nempresa, nroNF, nseqVendas, null, null);
    }

    @Override
    public NotaFiscalSaida findNotaFiscal(String nempresa, String nroNF,
                                          Long nseqVendas, String modelo, String serie) throws Exception {
        // Company and invoice number are required; a blank value for either returns null.
        if (UtilFunc.isClear(nempresa) || UtilFunc.isClear(nroNF)) {
            return null;
        }
        // Some discriminator beyond the number is required: either the sale sequence, or both
        // model and series. For example, nseqVendas = null with modelo = "55" and serie = null
        // returns null without querying.
        if (nseqVendas == null && (UtilFunc.isClear(modelo) || UtilFunc.isClear(serie))) {
            return null;
        }
        // NFS.NF is compared against the number padded with leading zeros to 6 and to 9
        // characters. For example, "123" matches stored values of either "000123" or "000000123".
        String nf1 = TextFunc.completeLeft(nroNF, '0', 6);
        String nf2 = TextFunc.completeLeft(nroNF, '0', 9);
        // Starts from NFSAIDAS and joins VENDAS and ESPECIES with inner joins, so the species join
        // can be filtered on below even though no ESP column is selected.
        String sql = new StringBuilder()
                .append(" select cast(V.DATA as varchar(10)) as DATASTR, cast(NFS.DTSAIDA as varchar(10)) as DTSAIDASTR, "
                        + "cast(V.DT_CONTIGENCIA as varchar(10)) as DT_CONTIGENCIASTR, "
                        + "cast(NFS.DTIMPRESSAO as varchar(10)) as DTIMPRESSAOSTR, "
                        + "cast(current_date as varchar(10)) as DATAREGISTROSTR, "
                        + "cast(current_date as varchar(10)) as DATADESEMBARACOSTR,  "
                        + "PAISES.DESCRICAO PAIS, PAISES.CODIGO_IBGE CODIGOPAIS,V.*, NFS.*, CFOP.DESCRICAO NATUREZA_OPERACAO,  "
                        + "' ' ITEM_PEDIDO,V.PEDIDO, ' ' NUMERODI,"
                        + "current_date DATAREGISTRO,current_date DATADESEMBARACO,'' CODEXPORTADOR,'' CODFABRICANTE,   "
                        + " (select count(*) from VENDASPRODUTOS P"
                        + "      where P.NEMPRESA = V.NEMPRESA"
                        + "      \tand P.REFERENCIA = V.REFERENCIA"
                        + "      \tand P.DATA = V.DATA"
                        + "      \tand P.NSEQVENDAS = V.NSEQVENDAS) TOTALPRODUTOS,   "
                        + " (select count(*) from VENDASSERVICOS S"
                        + "      where S.NEMPRESA = V.NEMPRESA"
                        + "      \tand S.REFERENCIA = V.REFERENCIA"
                        + "      \tand S.DATA = V.DATA"
                        + "      \tand S.NSEQVENDAS = V.NSEQVENDAS) TOTALSERVICOS    "
                        + " from NFSAIDAS NFS   "
                        + "inner join VENDAS V"
                        + "      on V.NEMPRESA = NFS.NEMPRESA"
                        + "      and V.REFERENCIA = NFS.REFERENCIA"
                        + "      and V.DATA = NFS.DATA"
                        + "      and V.NSEQVENDAS = NFS.NSEQVENDAS   "
                        + "inner join ESPECIES ESP"
                        + "       on ESP.NSEQESPECIES = NFS.NSEQESPECIES   "
                        + "left outer join CFOP"
                        + "      on CFOP.CODFISCAL = NFS.CODFISCAL   "
                        + "left outer join PAISES"
                        + "      on PAISES.ID = NFS.IDPAIS "
                        + " where NFS.NEMPRESA = ")
                .append(" '").append(nempresa).append("'")
                .append("   and (NFS.NF = '").append(nf1).append("'").append(" or NFS.NF = '").append(nf2).append("') ")
                .toString();
        // Each optional filter is appended only when its value is present; the number filter above
        // always applies.
        if (nseqVendas != null) {
            sql += "   and NFS.NSEQVENDAS = " + nseqVendas;
        }
        if (!UtilFunc.isClear(modelo)) {
            sql += "   and ESP.CODESPECIE = '" + modelo + "'";
        }
        // Series is tested for null rather than blank, so an empty string still adds the condition
        // NFS.SERIE = ''.
        if (serie != null) {
            sql += "   and NFS.SERIE = '" + serie + "'";
        }
        // Outside the homologacao environment, and only when no model was given, the search is
        // limited to ExecutarNFe.MODELO_NFE. In homologacao with a blank model, no species filter
        // is added. Because this branch needs a blank model, it never stacks with the explicit
        // model filter.
        if (!Parametro.getTipoAmbiente().equals(EnumTipoAmbiente.homologacao) && UtilFunc.isClear(modelo)) {
            sql += "   and ESP.CODESPECIE = '" + ExecutarNFe.MODELO_NFE + "'";
        }
        // Uses the mapping without ID and ID_MAQUINA. The query has no ORDER BY, so when several
        // invoices match, the database decides which row is first and returned.
        List<NotaFiscalSaida> r = adjustObjectList(sql, getMap(false));
        if (r != null && r.size() > 0) {
            return r.get(0);
        }
        return null;
    }

    /**
     * Maps sale item columns to NotaFiscalProduto. The *_OK aliases are not stored columns;
     * findProdutos produces them from VP.CODORIMERC and VP.CODTRIBICMS, so the normal and
     * simple-remittance origin and tax code fields receive the same values.
     */
    private DataMap getMapNotaFiscalProduto() {
        DataMap r = new DataMap();
        r.setPojoClass(NotaFiscalProduto.class);
        r.addField(new DataFieldMap("deducaoDeson", "DEDUCAODESON", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("repDifredIcmsDesc", "REPDIFREDICMSDESC", DataTypeEnum.dcBoolean));
        r.addField(new DataFieldMap("cfop", "CODFISCALPROD", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("codigo", "CODPRODUTO", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("descricao", "DESCRICAOSAIDA", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("codigoBarras", "GTIN", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("eanTributavel", "GTINTRIBUTAVEL", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("ncm", "CODNCM", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("cest", "CEST_CODIGO", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("numeroItem", "NSEQVENDASPRODUTOS", DataTypeEnum.dcInteger));
        r.addField(new DataFieldMap("quantidade", "QUANTIDADE", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("unidadeMedida", "CODUNDMEDIDA", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("vrUnitario", "VRUNITARIO", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrDesconto", "VRDESCONTO", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrTotal", "VRTOTAL", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrTotalFrete", "VRFRETE", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrTotalSeguro", "VRSEGURO", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrOutrasDespAc", "VROUTRASDESPAC", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIPI", "VRIPI", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIPIBase", "VRBASEIPI", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIPIAliquota", "ALIQIPI", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("ipiIsento", "ISENTOIPI", DataTypeEnum.dcBoolean));
        r.addField(new DataFieldMap("ipiTrab", "TRABIPI", DataTypeEnum.dcBoolean));
        r.addField(new DataFieldMap("cstOriMerc", "CODORIMERC_OK", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("cstTribICMS", "CODTRIBICMS_OK", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("vrIcmsAliquota", "ALIQICMS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIcmsBaseCalculo", "VRBASEICMS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIcms", "VRICMS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIcmsAliquotaST", "ALIQICMSINTERNA", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIcmsPercMargAgreg", "PERMARGAGREG", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIcmsPercReducao", "PERREDICMS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIcmsBaseCalcST", "VRBASEST", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIcmsST", "VRST", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIcmsBaseCalcSTAnterior", "VRBASESTANTERIOR", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIcmsSTAnterior", "VRSTANTERIOR", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrAliquotaConsumidorFinal", "ALIQUOTA_CONSUMIDOR_FINAL", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIcmsSubstituto", "VRICMSSUBSTITUTO", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("cstIPI", "CSTIPI", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("enquadramentoIPI", "ENQUADRAMENTO_IPI_SAIDA", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("pisCST", "PISCST", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("pisAliquota", "PISALIQUOTA", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("pisValor", "PISVR", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("pisBaseCalc", "PISBASEVR", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("pisST", "PISST", DataTypeEnum.dcBoolean));
        r.addField(new DataFieldMap("pisSTAliquota", "PISSTALIQUOTA", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("pisSTValor", "PISSTVR", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("pisSTBaseCalc", "PISSTBASEVR", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("cofinsCST", "COFINSCST", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("cofinsAliquota", "COFINSALIQUOTA", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("cofinsValor", "COFINSVR", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("cofinsBaseCalc", "COFINSBASEVR", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("cofinsST", "COFINSST", DataTypeEnum.dcBoolean));
        r.addField(new DataFieldMap("cofinsSTAliquota", "COFINSSTALIQUOTA", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("cofinsSTValor", "COFINSSTVR", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("cofinsSTBaseCalc", "COFINSSTBASEVR", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("cstOriMercSimplesRemessa", "CODORIMERCSIMPREM_OK", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("cstTribICMSSimplesRemessa", "CODTRIBICMSSIMPREM_OK", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("simplesRemessa", "SIMPLESREMESSA", DataTypeEnum.dcBoolean));
        r.addField(new DataFieldMap("vrIcmsRepasse", "VRREPICMS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIcmsRepasseReducao", "VRREPREDICMS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("precoMaxConsumidor", "PRECOMAXCONSUMIDOR", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("observacao", "OBS", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("vrIcmsPercCredito", "PERCREDICMS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIcmsCredito", "VRCREDICMS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIcmsPercReducaoBaseST", "PERCREDBASEST", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("cstTribICMSSimplesRemessa", "CODTRIBICMSSIMPREM_OK", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("csosnSaida", "CODCSOSN", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("vrAcrescimo", "VRACRESCIMO", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIcmsPercentualDiferimento", "PERC_ICMS_DIFERIMENTO", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIcmsDiferimento", "VRDIFERIDOICMS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIcmsDiferimentoDevido", "VR_ICMS_DEVIDO", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrTributosFederal", "VALOR_TRIBUTOS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrTributosEstadual", "VALOR_TRIBUTOS_ESTADUAL", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrTributosMunicipal", "VALOR_TRIBUTOS_MUNICIPAL", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("fichaImportacao", "FICHA_IMPORTACAO", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("especificoTipo", "ESPECIFICO_TIPO", DataTypeEnum.dcInteger));
        r.addField(new DataFieldMap("especificoCombustivelCodigoANP", "ESPECIFICO_COMB_CODANP", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("especificoCombustivelDescricaoProdutoANP", "ESPECIFICO_COMB_DESCANP", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("especificoCombustivelPercentualGlpDerivadoNoGlp", "ESPECIFICO_COMB_PERC_GLP", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("especificoCombustivelPercentualGNnNoGlp", "ESPECIFICO_COMB_PERC_GLGNN", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("especificoCombustivelPercentualGNiNoGlp", "ESPECIFICO_COMB_PERC_GLGNI", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("especificoCombustivelValorPartida", "ESPECIFICO_COMB_VALOR_PARTIDA", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("especificoCombustivelCodif", "ESPECIFICO_COMB_CODIF", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("especificoCombustivelQuantidadeFaturada", "ESPECIFICO_COMB_QNTDEFATURADA", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("especificoCombustivelUfConsumo", "ESPECIFICO_COMB_UFCONSUMO", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("especificoCombustivelValorBaseCide", "ESPECIFICO_COMB_BASECIDE", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("especificoCombustivelValorAliquotaCide", "ESPECIFICO_COMB_ALIQUOTACIDE", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("especificoCombustivelValorCide", "ESPECIFICO_COMB_VALORCIDE", DataTypeEnum.dcBigDecimal));
        // ID_PRODUTOS_HISTORICO is the column that findProdutos also uses to join
        // PRODUTOS_HISTORICO, and that updateIdsHistoricos rewrites for flagged sales.
        r.addField(new DataFieldMap("idProdutoHistorico", "ID_PRODUTOS_HISTORICO", DataTypeEnum.dcLong));
        r.addField(new DataFieldMap("vrBCUfDestino", "ICMS_INTER_VRBASEICMS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrBCFCPUfDestino", "ICMS_INTER_VRBASEFCP", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrPercentualFCPUfDestino", "ICMS_INTER_PERC_FCP", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrAliquotaIcmsInternaUfDestino", "ICMS_INTER_ALIQICMS_DESTINO", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrAliquotaIcmsInterestadual", "ICMS_INTER_ALIQICMS_INTEREST", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrPercentualProvisorioPartilha", "ICMS_INTER_PERC_PARTILHA", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIcmsFCPUfDestino", "ICMS_INTER_VRICMS_FCP", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIcmsUfDestino", "ICMS_INTER_VRICMS_DESTINO", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIcmsUfOrigem", "ICMS_INTER_VRICMS_ORIGEM", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrBCFCP", "VRBASEFCP", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrPercentualFCP", "VRALIQFCP", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrFCP", "VRFCP", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrBCFCPST", "VRBASEFCPST", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrPercentualFCPST", "VRALIQFCPST", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrFCPST", "VRFCPST", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("indicadorEscalaRelevante", "INDICADOR_ESCALA", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("cnpjFabricante", "CNPJ_FABRICANTE", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("codigoBeneficioFiscalUF", "COD_BENEFICIO_FISCAL", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("observacaoFcp", "OBS_FCP_PRODUTO", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("itemPedidoDeCompra", "ITEM_PEDIDO", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("numeroPedidoCompra", "PEDIDO_COMPRA", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("vrIPIDevolvido", "VRIPIDEVOLV", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrIcmsDesonerado", "VRICMSDESON", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("motivoDesoneracaoIcms", "MOTIVO_DESON_ICMS", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("modalidadeDeterminacaoBCIcmsST", "MODALIDADE_BC_ICMS_ST", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("unidadeMedidaTrib", "CODUNDMEDIDA_TRIB", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("vrUnitarioTrib", "VRUNITARIO_TRIB", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("quantidadeTrib", "QUANTIDADE_TRIB", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("codigoProdutoAnvisa", "COD_PROD_ANVISA", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("motivoIsencaoAnvisa", "MOT_ISENCAO_ANVISA", DataTypeEnum.dcString));
        return r;
    }

    @Override
    public List<NotaFiscalProduto> findProdutos(NotaFiscal notaFiscal) throws Exception {
        // Returns an empty list, not null, when no note is given.
        if (notaFiscal == null) {
            return new ArrayList<>();
        }
        // Product descriptive data (description, GTINs, NCM, unit, CEST and others) comes from the
        // PRODUTOS_HISTORICO row whose ID equals the item's ID_PRODUTOS_HISTORICO, not from the
        // current PRODUTOS row. An item whose history id has no matching row is left out by the
        // inner join. Items with CANCELADO other than 'F' or with a non-null NSEQVENDASPRODUTOSEXC
        // are excluded, and the rest come back in item-number order. The NITEMPEDIDO subquery
        // takes the first PRODUTOSFORNECEDORES row for the product and the sale's customer.
        String sql = new StringBuilder()
                .append(" select VP.*, PH.GTINTRIBUTAVEL, PH.DESCRICAOSAIDA, PH.GTIN, PH.CODNCM, PH.CODUNDMEDIDA, "
                        + " PH.CEST_CODIGO, PH.ENQUADRAMENTO_IPI_SAIDA, PH.INDICADOR_ESCALA, PH.CNPJ_FABRICANTE, PH.COD_BENEFICIO_FISCAL,  "
                        + "(select first 1 NITEMPEDIDO from PRODUTOSFORNECEDORES PF where PF.NEMPRESA = VP.NEMPRESA"
                        + "  and PF.CODPRODUTO = VP.CODPRODUTO and PF.NFORCLI = V.NFORCLI ) NITEMPEDIDO, "
                        + "' ' PEDIDO,' ' NUMERODI,"
                        + "current_date DATAREGISTRO,current_date DATADESEMBARACO,'' CODEXPORTADOR,'' CODFABRICANTE, "
                        + "     VP.CODORIMERC CODORIMERC_OK, VP.CODTRIBICMS CODTRIBICMS_OK, "
                        + "     VP.CODORIMERC CODORIMERCSIMPREM_OK, VP.CODTRIBICMS CODTRIBICMSSIMPREM_OK, VP.VRIPIDEVOLV, "
                        + "P.COD_PROD_ANVISA, P.MOT_ISENCAO_ANVISA "
                        + "  from VENDASPRODUTOS VP "
                        + "inner join PRODUTOS P"
                        + "   on P.NEMPRESA = '").append(notaFiscal.getNempresa()).append("'")
                        .append("    and P.CODPRODUTO = VP.CODPRODUTO ")
                        .append(" inner join PRODUTOS_HISTORICO PH ")
                        .append("    on PH.NEMPRESA = '").append(notaFiscal.getNempresa()).append("'")
                        .append("    and PH.CODPRODUTO = VP.CODPRODUTO and PH.ID = VP.ID_PRODUTOS_HISTORICO  ")
                        .append("  inner join VENDAS V on V.NEMPRESA = VP.NEMPRESA ")
                        .append(" and V.REFERENCIA = VP.REFERENCIA ")
                        .append(" and V.DATA = VP.DATA and V.NSEQVENDAS = VP.NSEQVENDAS ")
                        .append(" where VP.NEMPRESA = ").append("'")
                        .append(notaFiscal.getNempresa()).append("'")
                        .append("   and VP.REFERENCIA = '").append(notaFiscal.getReferencia()).append("'")
                        .append("   and VP.DATA = ").append(DateTimeUtil.getInstance().parseDateToStrSQL(notaFiscal.getData()))
                        .append("    and VP.CANCELADO = 'F' and vp.NSEQVENDASPRODUTOSEXC is null")
                        .append("   and VP.NSEQVENDAS = ").append(notaFiscal.getNseqVendasCompras())
                        .append(" order by VP.NSEQVENDASPRODUTOS ")
                        .toString();
        return adjustObjectList(sql, getMapNotaFiscalProduto());
    }

    /**
     * Service item mapping. The F_-prefixed names are read directly from VENDASSERVICOS through
     * VS.*, and only DESCRICAOSAIDA comes from SERVICOS.
     */
    private DataMap getMapNotaFiscalServico() {
        DataMap r = new DataMap();
        r.setPojoClass(NotaFiscalServico.class);
        r.addField(new DataFieldMap("cfop", "CODFISCALSERV", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("codigo", "NSEQSERVICOS", DataTypeEnum.dcInteger));
        r.addField(new DataFieldMap("descricao", "DESCRICAOSAIDA", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("numeroItem", "NSEQVENDASSERVICOS", DataTypeEnum.dcInteger));
        r.addField(new DataFieldMap("quantidade", "F_QUANTIDADE", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrUnitario", "F_VRUNITARIO", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrDesconto", "F_VRDESCONTO", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrISSBaseCalc", "F_VRBASEISS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrISSAliquota", "F_ALIQUOTAISS", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("vrISS", "F_VRISS", DataTypeEnum.dcBigDecimal));
        return r;
    }

    @Override
    public List<NotaFiscalServico> findServicos(NotaFiscal notaFiscal) throws Exception {
        // An absent note yields an empty list.
        if (notaFiscal == null) {
            return new ArrayList<NotaFiscalServico>();
        }
        // SERVICOS is joined on the note's company and the item's NSEQSERVICOS as an inner join,
        // so a service item with no catalogue row is left out. Results follow NSEQVENDASSERVICOS
        // order.
        String sql = new StringBuilder()
                .append(" select VS.*, S.DESCRICAOSAIDA   "
                        + " from VENDASSERVICOS VS  "
                        + "inner join SERVICOS S"
                        + "   on S.NEMPRESA = '").append(notaFiscal.getNempresa()).append("'")
                        .append("    and S.NSEQSERVICOS = VS.NSEQSERVICOS ")
                        .append(" where VS.NEMPRESA = ").append(" '").append(notaFiscal.getNempresa()).append("'")
                        .append("   and VS.REFERENCIA = '").append(notaFiscal.getReferencia()).append("'")
                        .append("   and VS.DATA = ").append(DateTimeUtil.getInstance().parseDateToStrSQL(notaFiscal.getData()))
                        .append("   and VS.NSEQVENDAS = ").append(notaFiscal.getNseqVendasCompras())
                        .append(" order by VS.NSEQVENDASSERVICOS ")
                        .toString();
        return adjustObjectList(sql, getMapNotaFiscalServico());
    }

    /**
     * DTLOTE is an alias for LOTES.DATA, produced in findLotes to keep the lot's date apart from
     * the sale's DATA column.
     */
    private DataMap getMapNotaFiscalProdutoLote() {
        DataMap r = new DataMap();
        r.setPojoClass(NotaFiscalProdutoLote.class);
        r.addField(new DataFieldMap("nroLote", "NROLOTE", DataTypeEnum.dcString));
        r.addField(new DataFieldMap("data", "DTLOTE", DataTypeEnum.dcDate));
        r.addField(new DataFieldMap("quantidadeTotal", "QTDELOTE", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("dataValidade", "DTVALIDADE", DataTypeEnum.dcDate));
        return r;
    }

    /**
     * Looks up lots for one product item; the item must carry its parent note, because every key
     * except the item number is read through getNotaFiscal().
     */
    @Override
    public List<NotaFiscalProdutoLote> findLotes(NotaFiscalProduto notaFiscalProduto) throws Exception {
        if (notaFiscalProduto == null) {
            return new ArrayList<NotaFiscalProdutoLote>();
        }
        // VENDASPRODUTOS is joined on the sale key without the item number, so each lot row
        // repeats once per item in the sale. DISTINCT applies to all four selected columns despite
        // the parentheses around NROLOTE, and it collapses those repeats only when lot number,
        // date, quantity and validity all match. The LOTESPRODUTOS inner join selects nothing; it
        // only requires the lot-product row to exist.
        String sql = new StringBuilder()
                .append(" select distinct(L.NROLOTE), L.DATA DTLOTE, VPL.QTDELOTE, L.DTVALIDADE   "
                        + " from VENDASPRODUTOSLOTES VPL  "
                        + "inner join VENDASPRODUTOS VP"
                        + "   on VP.NEMPRESA = VPL.NEMPRESA "
                        + "    and VP.REFERENCIA = VPL.REFERENCIA "
                        + "    and VP.DATA = VPL.DATA "
                        + "    and VP.NSEQVENDAS = VPL.NSEQVENDAS  "
                        + "inner join LOTES L"
                        + "   on L.NEMPRESA = VPL.NEMPRESA "
                        + "    and L.NSEQLOTES = VPL.NSEQLOTES  "
                        + "inner join LOTESPRODUTOS LP"
                        + "   on LP.NEMPRESA = VPL.NEMPRESA "
                        + "    and LP.NSEQLOTES = VPL.NSEQLOTES"
                        + "    and LP.NSEQLOTESPRODUTOS = VPL.NSEQLOTESPRODUTOS  "
                        + "where VPL.NEMPRESA = '").append(notaFiscalProduto.getNotaFiscal().getNempresa()).append("'")
                        .append("   and VPL.REFERENCIA = '").append(notaFiscalProduto.getNotaFiscal().getReferencia()).append("'")
                        .append("   and VPL.DATA = ").append(DateTimeUtil.getInstance().parseDateToStrSQL(notaFiscalProduto.getNotaFiscal().getData()))
                        .append("   and VPL.NSEQVENDAS = ").append(notaFiscalProduto.getNotaFiscal().getNseqVendasCompras())
                        .append("   and VPL.NSEQVENDASPRODUTOS = ").append(notaFiscalProduto.getNumeroItem())
                        .append(" order by VPL.NSEQLOTESPRODUTOS ")
                        .toString();
        return adjustObjectList(sql, getMapNotaFiscalProdutoLote());
    }

    /**
     * NUMERO_LOTE is mapped as an integer here, unlike NROLOTE, which findLotes reads as a string.
     */
    private DataMap getMapNotaFiscalRastreabilidade() {
        DataMap r = new DataMap();
        r.setPojoClass(NotaFiscalProdutoRastreabilidade.class);
        r.addField(new DataFieldMap("numeroLote", "NUMERO_LOTE", DataTypeEnum.dcInteger));
        r.addField(new DataFieldMap("quantidadeLote", "QUANTIDADE_LOTE", DataTypeEnum.dcBigDecimal));
        r.addField(new DataFieldMap("dataFabricacao", "DATA_FABRICACAO", DataTypeEnum.dcDate));
        r.addField(new DataFieldMap("dataValidade", "DATA_VALIDADE", DataTypeEnum.dcDate));
        return r;
    }

    /**
     * Reads traceability rows for one sale item, also taking the note keys from the item's parent
     * note. The result is ordered by NUMERO_LOTE, and select * supplies the four mapped columns.
     */
    @Override
    public List<NotaFiscalProdutoRastreabilidade> findRastreabilidades(NotaFiscalProduto notaFiscalProduto) throws Exception {
        if (notaFiscalProduto == null) {
            return new ArrayList<NotaFiscalProdutoRastreabilidade>();
        }
        String sql = new StringBuilder()
                .append(" select *   "
                        + " from VENDASPRODUTOSRASTREABILIDADE VPR  "
                        + "where VPR.NEMPRESA = '").append(notaFiscalProduto.getNotaFiscal().getNempresa()).append("'")
                        .append("   and VPR.REFERENCIA = '").append(notaFiscalProduto.getNotaFiscal().getReferencia()).append("'")
                        .append("   and VPR.DATA = ").append(DateTimeUtil.getInstance().parseDateToStrSQL(notaFiscalProduto.getNotaFiscal().getData()))
                        .append("   and VPR.NSEQVENDAS = ").append(notaFiscalProduto.getNotaFiscal().getNseqVendasCompras())
                        .append("   and VPR.NSEQVENDASPRODUTOS = ").append(notaFiscalProduto.getNumeroItem())
                        .append(" order by VPR.NUMERO_LOTE ")
                        .toString();
        return adjustObjectList(sql, getMapNotaFiscalRastreabilidade());
    }

    private DataMap getMapNotaFiscalObsPadrao() {
        DataMap r = new DataMap();
        r.setPojoClass(NotaFiscalObsPadrao.class);
        r.addField(new DataFieldMap("observacao", "OBSERVACAO", DataTypeEnum.dcString));
        return r;
    }

    /**
     * Returns the standard observations attached to the sale in NSEQOBSPADRAO order. An absent
     * note yields an empty list.
     */
    public List<NotaFiscalObsPadrao> getObsPadroes(NotaFiscalSaida notaFiscal) throws Exception {
        if (notaFiscal == null) {
            return new ArrayList<>();
        }
        String sql = new StringBuilder()
                .append(" select T.OBSERVACAO   "
                        + " from VENDASOBSPADRAO T  "
                        + "   where T.NEMPRESA = '").append(notaFiscal.getNempresa()).append("'")
                        .append("    and T.REFERENCIA = '").append(notaFiscal.getReferencia()).append("'")
                        .append("    and T.DATA = ").append(DateTimeUtil.getInstance().parseDateToStrSQL(notaFiscal.getData()))
                        .append("    and T.NSEQVENDAS = ").append(notaFiscal.getNseqVendasCompras())
                        .append("  order by T.NSEQOBSPADRAO ")
                        .toString();
        return adjustObjectList(sql, getMapNotaFiscalObsPadrao());
    }

    @Override
    public List<DocumentoReferenciado> findDocumentosReferenciados(NotaFiscal notaFiscal) throws Exception {
        if (notaFiscal == null) {
            return new ArrayList<>();
        }
        // Filters on the sale sequence alone; no company, reference or date condition is applied,
        // unlike the item finders.
        String sql = " select * from VENDAS_NFE_DOCS_REF "
                + " where nseqvendas = " + notaFiscal.getNseqVendasCompras();
        // Built inline rather than in a helper, since no other method in this class reads
        // VENDAS_NFE_DOCS_REF.
        DataMap map = new DataMap();
        map.setPojoClass(DocumentoReferenciado.class);
        map.addField(new DataFieldMap("numeroNotaRef", "NUMERO_NOTA_REF", DataTypeEnum.dcString));
        map.addField(new DataFieldMap("cooRef", "COO_REF", DataTypeEnum.dcString));
        map.addField(new DataFieldMap("chaveNotaRef", "CHAVE_NOTA_REF", DataTypeEnum.dcString));
        map.addField(new DataFieldMap("maquinaRegistradoraRef", "MAQREG_REF", DataTypeEnum.dcString));
        map.addField(new DataFieldMap("modeloEspeceieRef", "MODESP_REF", DataTypeEnum.dcString));
        map.addField(new DataFieldMap("codigoUfEmitenteRef", "COD_UF_EMITENTE_REF", DataTypeEnum.dcString));
        map.addField(new DataFieldMap("anoMesEmissaoRef", "ANO_MES_EMISSAO_REF", DataTypeEnum.dcString));
        map.addField(new DataFieldMap("cnpjCpfEmitenteRef", "CNPJ_EMITENTE_REF", DataTypeEnum.dcString));
        map.addField(new DataFieldMap("ieEmitenteRef", "IE_EMITENTE_REF", DataTypeEnum.dcString));
        map.addField(new DataFieldMap("serieRef", "SERIE_REF", DataTypeEnum.dcString));
        return adjustObjectList(sql, map);
    }

    @Override
    public void cancelarNota(NotaFiscal nf) throws Exception {
        if (nf == null) {
            return;
        }
        String sql = new StringBuilder()
                .append(" update NFSAIDAS set SITUACAONOTA = '4'  "
                        + "where NEMPRESA = '").append(nf.getNempresa()).append("'")
                        .append("   and DATA = ").append(JDBCFunc.parseJavaDateToSqlStr(nf.getData()))
                        .append("   and NSEQVENDAS = ").append(nf.getNseqVendasCompras())
                        .toString();
        executeSQL(sql);
    }

    @Override
    public void atualizarChave(NotaFiscal nf, String chaveAcesso) throws Exception {
        if (nf == null) {
            return;
        }
        String sql = new StringBuilder()
                .append(" update NFSAIDAS set CHAVE_NFE = '").append(chaveAcesso).append("'")
                .append(" where NEMPRESA = '").append(nf.getNempresa()).append("'")
                .append("   and DATA = ").append(JDBCFunc.parseJavaDateToSqlStr(nf.getData()))
                .append("   and NSEQVENDAS = ").append(nf.getNseqVendasCompras())
                .toString();
        executeSQL(sql);
    }

    @Override
    public void updateIdsHistoricos(String nempresa, String idMaquina) throws Exception {
        // For sales flagged with ERRO_REJEICAO_CADASTROS = 'T' that are still queued for this
        // company and machine, points the sale at the highest customer history id and the highest
        // company history id. Sales without the flag keep their stored history ids.
        String sql = " update vendas v set "
                + " v.id_forcli_historico = "
                + "        (select max(id) from forcli_historico fh "
                + " where fh.nempresa = v.nempresa and fh.nforcli = v.nforcli),"
                + " v.id_empresas_historico = "
                + "        (select max(id) from empresas_historico emp "
                + " where emp.nempresa = v.nempresa)"
                + " where v.nseqvendas in "
                + "    (select c.nseqvendas from nfecomunicacao c  "
                + "     inner join vendas v "
                + "      on v.nempresa = c.nempresa "
                + "      and v.referencia = c.referencia "
                + "       and v.data = c.data "
                + "       and v.nseqvendas = c.nseqvendas "
                + "      where v.erro_rejeicao_cadastros = 'T' and c.nempresa = '" + nempresa
                + "' and c.id_maquina = '" + idMaquina + "'); ";

        // The sale header is refreshed first and the item lines second, each as its own statement.
        executeSQL(sql);

        // Repoints each item of those same sales at the highest PRODUTOS_HISTORICO id for its
        // product. findProdutos joins history on exactly this column, so after this update it
        // reads the newest product data.
        sql = " update vendasprodutos vp set  "
                + "  vp.id_produtos_historico =  "
                + "  (select max(id) from produtos_historico ph "
                + "   where ph.nempresa = vp.nempresa and ph.codproduto = vp.codproduto) "
                + " where vp.nseqvendas in "
                + "    (select c.nseqvendas from nfecomunicacao c  "
                + "     inner join vendas v "
                + "      on v.nempresa = c.nempresa "
                + "      and v.referencia = c.referencia "
                + "       and v.data = c.data "
                + "       and v.nseqvendas = c.nseqvendas "
                + "      where v.erro_rejeicao_cadastros = 'T' and c.nempresa = '" + nempresa
                + "' and c.id_maquina = '" + idMaquina + "'); ";
        executeSQL(sql);
    }

    @Override
    public void updateErroRejeicaoCadastros(NotaFiscal nf, boolean erroRejeicao) throws Exception {
        if (nf == null) {
            return;
        }
        // The boolean is stored as the characters 'T' or 'F', the same encoding the queries in
        // this class test for.
        String erroRejeicaoStr = erroRejeicao ? "T" : "F";
        String sql = new StringBuilder()
                .append(" update VENDAS set ERRO_REJEICAO_CADASTROS = '").append(erroRejeicaoStr).append("'")
                .append(" where NEMPRESA = '").append(nf.getNempresa()).append("'")
                .append("   and DATA = ").append(JDBCFunc.parseJavaDateToSqlStr(nf.getData()))
                .append("   and NSEQVENDAS = ").append(nf.getNseqVendasCompras())
                .toString();
        executeSQL(sql);
    }

    @Override
    public void denegarNota(NotaFiscal nf) throws Exception {
        if (nf == null) {
            return;
        }
        String sql = new StringBuilder()
                .append(" update NFSAIDAS set SITUACAONOTA = '10'  "
                        + "where NEMPRESA = '").append(nf.getNempresa()).append("'")
                        .append("   and DATA = ").append(JDBCFunc.parseJavaDateToSqlStr(nf.getData()))
                        .append("   and NSEQVENDAS = ").append(nf.getNseqVendasCompras())
                        .toString();
        executeSQL(sql);
    }

    @Override
    public void marcarEnviadoPorXML(NotaFiscal nf) throws Exception {
        if (nf == null) {
            return;
        }
        String sql = new StringBuilder()
                .append(" update VENDAS set NFE_GERADO_POR_XML = 'T'  "
                        + "where NEMPRESA = '").append(nf.getNempresa()).append("'")
                        .append("   and DATA = ").append(JDBCFunc.parseJavaDateToSqlStr(nf.getData()))
                        .append("   and NSEQVENDAS = ").append(nf.getNseqVendasCompras())
                        .toString();
        executeSQL(sql);
    }

    /**
     * Writes the emission mode from the note to VENDAS, then copies contingency and exit dates to
     * NFSAIDAS when both parts of each pair are present.
     */
    @Override
    public void marcarTipoEmissaoContingencia(NotaFiscal nf) throws Exception {
        if (nf == null) {
            return;
        }
        // A null tipoContingencia is concatenated as the text null, so the column is set to SQL
        // NULL.
        String sql = " update VENDAS set TP_CONTINGENCIA = " + nf.getTipoContingencia();
        // The QR code and batch id are written only when present, and a batch id must be positive.
        // Otherwise the stored values are left unchanged rather than cleared.
        if (!UtilFunc.isClear(nf.getQrCodeNfce())) {
            sql += ", QR_CODE_NFCE = '" + nf.getQrCodeNfce() + "'";
        }
        if (nf.getIdLote() != null && nf.getIdLote() > 0) {
            sql += ", ID_LOTE_NFE = " + nf.getIdLote();
        }
        // The contingency date decides the mode. When the date is present, MODO_CONTINGENCIA
        // becomes 'T' and the date is stored; when it is absent, the mode becomes 'F' and the date
        // is cleared to NULL.
        if (nf.getDataContigencia() != null) {
            sql += ", MODO_CONTINGENCIA = 'T', DT_CONTIGENCIA = " + JDBCFunc.parseJavaDateToSqlStr(nf.getDataContigencia());
        } else {
            sql += ", MODO_CONTINGENCIA = 'F', DT_CONTIGENCIA = null";
        }
        // The hour is handled independently of the date, so a note with a date but no hour ends up
        // with MODO_CONTINGENCIA = 'T', a stored date and HORA_CONTIGENCIA = NULL.
        if (nf.getHoraContigencia() != null) {
            sql += ", HORA_CONTIGENCIA = '" + nf.getHoraContigencia() + "'";
        } else {
            sql += ", HORA_CONTIGENCIA = null ";
        }
        // The WHERE clause is added only after all the optional SET parts, so every optional
        // column is placed inside the same statement.
        sql = new StringBuilder()
                .append(sql)
                .append("  where NEMPRESA = '").append(nf.getNempresa()).append("'")
                .append("   and DATA = ").append(JDBCFunc.parseJavaDateToSqlStr(nf.getData()))
                .append("   and NSEQVENDAS = ").append(nf.getNseqVendasCompras())
                .toString();
        executeSQL(sql);

        // DTIMPRESSAO and HORAEMISSAO are overwritten only when both the contingency date and hour
        // are set. Given only one of them, NFSAIDAS keeps its previous emission values.
        if (nf.getDataContigencia() != null && nf.getHoraContigencia() != null) {
            sql = " update NFSAIDAS set ";
            sql += " DTIMPRESSAO = " + JDBCFunc.parseJavaDateToSqlStr(nf.getDataContigencia());
            sql += ", HORAEMISSAO = '" + nf.getHoraContigencia() + "'";
            sql = new StringBuilder()
                    .append(sql)
                    .append("  where NEMPRESA = '").append(nf.getNempresa()).append("'")
                    .append("   and DATA = ").append(JDBCFunc.parseJavaDateToSqlStr(nf.getData()))
                    .append("   and NSEQVENDAS = ").append(nf.getNseqVendasCompras())
                    .toString();
            executeSQL(sql);
        }
        // DTSAIDA and HORASAIDA are likewise replaced only as a pair. For example, dtSaida set
        // with horaSaiEnt null leaves both columns untouched.
        if (nf.getDtSaida() != null && nf.getHoraSaiEnt() != null) {
            sql = " update NFSAIDAS set ";
            sql += " DTSAIDA = " + JDBCFunc.parseJavaDateToSqlStr(nf.getDtSaida());
            sql += ", HORASAIDA = '" + nf.getHoraSaiEnt() + "'";
            sql = new StringBuilder()
                    .append(sql)
                    .append("  where NEMPRESA = '").append(nf.getNempresa()).append("'")
                    .append("   and DATA = ").append(JDBCFunc.parseJavaDateToSqlStr(nf.getData()))
                    .append("   and NSEQVENDAS = ").append(nf.getNseqVendasCompras())
                    .toString();
            executeSQL(sql);
        }
    }

    /**
     * Appends two spaces and the md5 text to NFSAIDAS.OBS. The check for an existing value looks
     * at the note's in-memory obs, not the stored column.
     */
    public void atualizarMD5Ecf(NotaFiscal nf, String md5) throws Exception {
        if (nf == null) {
            return;
        }

        if (nf.getObs() != null) {
            // Skips the update once the loaded obs already contains the text MD5, so a repeated
            // call on the same loaded note does not append a second time.
            if (!nf.getObs().contains("MD5")) {
                String sql = new StringBuilder()
                        .append(" update NFSAIDAS set OBS = OBS ||'  ").append(md5).append("'")
                        .append("  where NEMPRESA = '").append(nf.getNempresa()).append("'")
                        .append("   and DATA = ").append(JDBCFunc.parseJavaDateToSqlStr(nf.getData()))
                        .append("   and NSEQVENDAS = ").append(nf.getNseqVendasCompras())
                        .toString();
                executeSQL(sql);
            }
        } else {
            // With no obs loaded, the SQL uses coalesce, because in SQL NULL || text yields NULL
            // and the append would otherwise leave the column empty.
            String sql = new StringBuilder()
                    .append(" update NFSAIDAS set OBS = coalesce(OBS, '') ||'  ").append(md5).append("'")
                    .append("  where NEMPRESA = '").append(nf.getNempresa()).append("'")
                    .append("   and DATA = ").append(JDBCFunc.parseJavaDateToSqlStr(nf.getData()))
                    .append("   and NSEQVENDAS = ").append(nf.getNseqVendasCompras())
                    .toString();
            executeSQL(sql);
        }
    }

    public List<NotaFiscalRecebimentoNFCe> findFormasPagamentoNFCe(NotaFiscal notaFiscal) throws Exception {
        // Unlike the other finders, this method returns null rather than an empty list for an
        // absent note, so callers must check for null.
        if (notaFiscal == null) {
            return null;
        }
        // Matches payment rows on the sale sequence alone and maps them with
        // NotaFiscalRecebimentoNFCeMap.
        String sql = " select * from VENDA_CONDICAO_RECEBIMENTO "
                + " where nseqvendas = " + notaFiscal.getNseqVendasCompras();
        return adjustObjectList(sql, new NotaFiscalRecebimentoNFCeMap());
    }

    public static NotaFiscalSaidaDAO getInstance() {
        // Creates a new object on every call; nothing is cached, and since the class holds no
        // state, separate instances are interchangeable.
        return new NotaFiscalSaidaDAO();
    }
}
